/*
 * Maps one exchanged gift code from JSON through Jackson, skipping unknown keys. Dates arrive as
 * seconds since the epoch, and the getters multiply them by 1000 to build Date objects, so 1
 * becomes 1000 ms. sortByPublishDate sorts the given list in place, newest publish date first,
 * logs how long the sort took, and returns that same list.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

/**
 * 交換したギフトコードの情報
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AmazonGiftCodeHistory {
    
    /** ギフトコードの有効期限 */
    @JsonProperty("expire_date")
    public long mExpireDate;
    
    /** ギフトコードの情報 */
    @JsonProperty("gift_code")
    public String mGiftCode;
    
    /** ギフトコードの値段 */
    @JsonProperty("price")
    public String mPrice;
    
    /** ギフトコードの交換日 */
    @JsonProperty("publish_date")
    public long mPublishDate;
                                             
    public Date getExpireDate() {
        return new Date(mExpireDate * 1000);
    }
    public Date getPublishDate() {
        return new Date(mPublishDate * 1000);
    }
    
    /**
     * 交換日順にソートします。
     * 
     * @param codes ソート対象のギフトコード
     * @return ソート済みのリスト
     */
    public static List<AmazonGiftCodeHistory> sortByPublishDate(List<AmazonGiftCodeHistory> codes) {
        
        long start = System.currentTimeMillis();
        
        Collections.sort(codes, new ByPublishDateComparator());
        
        Logger2.v("  time:" + (System.currentTimeMillis() - start));
        
        return codes;
    }
    
    /**
     * ギフトコードを交換日でソートします。
     */
    public static class ByPublishDateComparator implements Comparator<AmazonGiftCodeHistory> {
        @Override
        public int compare(AmazonGiftCodeHistory code1, AmazonGiftCodeHistory code2) {
            // Subtracting code1 from code2 puts larger publish dates first. Dates 100 and 200 give
            // 100, which places the 200 entry ahead.
            return (int) (code2.mPublishDate - code1.mPublishDate);
        }
    }

}
