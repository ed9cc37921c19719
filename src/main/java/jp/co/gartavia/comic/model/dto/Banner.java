/*
 * Maps one top-screen banner from JSON and sorts banner lists by priority. sort orders the given
 * list in place with BannerComparator, lowest priority value first, and returns that same list.
 * toString joins the three fields into one line.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * トップ画面に表示するバナーの情報
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    /** 優先度 */
    @JsonProperty("priority") public long mPriority;
    /** 画像URL */
    @JsonProperty("image_url") public String mImageUrl;
    /** 画像を押下した場合に飛ばすURL */
    @JsonProperty("url") public String mUrl;

    /**
     * 優先度順にソートします。
     * 
     * @param banners ソート対象のバナー
     * @return ソート済みのリスト
     */
    public static List<Banner> sort(List<Banner> banners) {
        Collections.sort(banners, new BannerComparator());
        return banners;
    }

    /**
     * バナーを優先度の昇順でソートします。
     */
    public static class BannerComparator implements Comparator<Banner> {

        /**
         * バナー同士を比較します。
         */
        @Override
        public int compare(Banner banner1, Banner banner2) {
            // Example: priorities 1 and 3 give -1, keeping the priority 1 banner ahead.
            return banner1.mPriority > banner2.mPriority ? 1 : -1;
        }
    }

    /**
     * バナー情報をstringとして表現します。
     */
    @Override
    public String toString() {

        /* 出力文字列を組み立てます */
        StringBuffer buf = new StringBuffer();
        buf.append("priority=").append(mPriority).append(", ");
        buf.append("img_url=").append(mImageUrl).append(", ");
        buf.append("url=").append(mUrl);

        return buf.toString();
    }
}
