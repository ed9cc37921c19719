/*
 * Collects the store's banner thumbnail URLs and its purchasable items from one JSON response.
 * Jackson fills the Builder, including one nested Builder per item, and build turns those into
 * finished StorePurchaseInfo objects.
 */
package jp.co.gartavia.comic.model.dto;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class StorePurchaseInfos {

  public List<String> mStoreBannerThumbnailUrl = new ArrayList<String>();
  public List<StorePurchaseInfo> mItems = new ArrayList<StorePurchaseInfo>();

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {
    @JsonProperty("storeBannerThumbnailUrl")
    List<String> mStoreBannerThumbnailUrl = null;
    @JsonProperty("items")
    List<StorePurchaseInfo.Builder> mItems = null;

    @JsonCreator
    public Builder() {
    }

    /**
     * Copies the URLs and builds each item, dropping every item whose product id is null or empty;
     * for example, three items with one blank product id yield a list of two.
     */
    public StorePurchaseInfos build() {
      StorePurchaseInfos info = new StorePurchaseInfos();
      for (String url : mStoreBannerThumbnailUrl) {
        info.mStoreBannerThumbnailUrl.add(url);
      }
      for (StorePurchaseInfo.Builder itemInfoBuilder : mItems) {
        StorePurchaseInfo itemInfo = itemInfoBuilder.build();
        if (!TextUtils.isEmpty(itemInfo.mProductId)) {
          info.mItems.add(itemInfo);
        }
      }
      return info;
    }
  }


}
