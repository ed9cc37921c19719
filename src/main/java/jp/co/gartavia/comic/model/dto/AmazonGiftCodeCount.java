package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * アマゾンのギフトコードの種別や現在の値段、あとどれくらい交換できるなどを返します。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AmazonGiftCodeCount {

    /** ギフトコード種別マスタID */
    @JsonProperty("amazon_gift_type_master_id")
    public long mAmazonGiftTypeMasterId;
    
    /** 交換できるギフトコードの残り枚数 */
    @JsonProperty("count")
    public long mCount;
    
    /** 交換レート */
    @JsonProperty("point")
    public long mPoint;
    
    /** ギフトの値段 */
    @JsonProperty("price")
    public long mPrice;
}
