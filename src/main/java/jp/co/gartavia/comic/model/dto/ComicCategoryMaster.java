/*
 * Category record built from JSON by Builder, which reads only category_master_id and name. build
 * never sets is_adult or url_name, so categories made this way keep them null, and a missing id
 * maps to 0.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * カテゴリーの情報
 */
public class ComicCategoryMaster {

    /** カテゴリID */
    public long mCategoryMasterId;
    /** カテゴリ名 */
    public String mName;
    /** 成人向けフラグ */
    public String is_adult;
    /** カテゴリのURL名 **/
    public String url_name;

    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class Builder {

        /** カテゴリID */
        @JsonProperty("category_master_id")
        public long mCategoryMasterId;
        /** カテゴリ名 */
        @JsonProperty("name")
        public String mName;

        @JsonCreator
        public Builder() {

        }

        /**
         * カテゴリーマスタの情報を作成して返却する
         * @return　カテゴリーマスタの情報
         */
        public ComicCategoryMaster build() {
            ComicCategoryMaster categoryMaster = new ComicCategoryMaster();
            categoryMaster.mCategoryMasterId = mCategoryMasterId;
            categoryMaster.mName = mName;
            return categoryMaster;
        }
    }
}
