package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * バージョン情報を表すクラス。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {

  /**
   * 更新の要否。
   */
  @JsonProperty("has_update")
  public boolean mHasUpdate;

  /**
   * 強制更新の要否。
   */
  @JsonProperty("require_update")
  public boolean mRequireUpdate;

  /**
   * 更新の提案メッセージ。
   */
  @JsonProperty("message")
  public String mMessage;

  /**
   * アプリのストアURL。
   */
  @JsonProperty("url")
  public String mUrl;
}
