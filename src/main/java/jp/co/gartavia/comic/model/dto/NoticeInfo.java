package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NoticeInfo {

  @JsonProperty("notice_master_id")
  public long mNoticeMasterId;

  @JsonProperty("title")
  public String mTitle;

  @JsonProperty("message")
  public String mMessage;

  @JsonProperty("url")
  public String mUrl;
}
