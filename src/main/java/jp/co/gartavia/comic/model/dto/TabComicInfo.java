/*
 * Groups the comics, campaign comics and banners shown on a tab, read from one JSON response
 * through a Builder.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TabComicInfo {

  public List<Comic> mComicMasterList = new ArrayList<Comic>();
  public List<Comic> mStoreCampaignList = new ArrayList<Comic>();
  public List<Banner> mBannerList = new ArrayList<Banner>();

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {

    @JsonProperty("comicMasterList")
    public List<Comic> comicMasterList = null;

    @JsonProperty("storeCampaignList")
    public List<Comic> storeCampaignList = null;

    @JsonProperty("bannerList")
    public List<Banner> bannerList = null;

    @JsonCreator
    public Builder() {
    }

    /**
     * Hands over the builder's lists themselves, not copies; a key missing from the JSON leaves
     * that list null, which replaces the empty list the field starts with.
     */
    public TabComicInfo build() {
      TabComicInfo info = new TabComicInfo();
      info.mComicMasterList = comicMasterList;
      info.mStoreCampaignList = storeCampaignList;
      info.mBannerList = bannerList;
      return info;
    }
  }
}
