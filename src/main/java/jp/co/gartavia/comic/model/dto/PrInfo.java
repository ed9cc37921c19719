/*
 * Describes a promotional banner read from JSON (link, image and priority) and sorts lists of
 * these by priority.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrInfo {

  @JsonProperty("url")
  public String mUrl;

  @JsonProperty("img_url")
  public String mImgUrl;

  @JsonProperty("priority")
  public long mPriority;

  /**
   * Sorts the given list in place and returns that same list, not a copy.
   */
  public static List<PrInfo> sort(List<PrInfo> bannerList) {
    Collections.sort(bannerList, new BannerComparator());
    return bannerList;
  }

  public static class BannerComparator implements Comparator<PrInfo> {

    @Override
    public int compare(PrInfo lhs, PrInfo rhs) {
      // Orders ascending by priority: an item with priority 1 comes before one with priority 5,
      // since 1 - 5 is negative.
      return (int) (lhs.mPriority - rhs.mPriority);
    }
  }

}
