/*
 * Describes one purchasable store item (id, product id, price, points granted and description),
 * built from JSON through a Builder.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StorePurchaseInfo {
  public int mItemId;

  public String mProductId;

  public int mPrice;

  public int mPoint;

  public String mDescription;

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {
    @JsonProperty("item_id")
    public int mItemId;
    @JsonProperty("product_id")
    public String mProductId;
    @JsonProperty("price")
    public int mPrice;
    @JsonProperty("point")
    public int mPoint;
    @JsonProperty("description")
    public String mDescription;

    @JsonCreator
    public Builder() {
    }

    public StorePurchaseInfo build() {
      StorePurchaseInfo info = new StorePurchaseInfo();
      info.mItemId = mItemId;
      info.mProductId = mProductId;
      info.mPrice = mPrice;
      info.mPoint = mPoint;
      info.mDescription = mDescription;
      return info;
    }
  }
}
