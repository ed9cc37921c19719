/*
 * Holds one user review read from JSON. Jackson fills the nested Builder by JSON key, and build()
 * copies each value onto a plain DokuhaUserReview and writes a debug log line. The outer class has
 * no constructor logic and no validation, so its fields hold exactly what the Builder had.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.raltato.comic.util.Logger2;

public class DokuhaUserReview {
    public enum ReviewStatus{
        REVIEW_STATUS_NONE,
        REVIEW_STATUS_WAIT,
        REVIEW_STATUS_SPOILER,
        REVIEW_STATUS_SHOW,
    }

    /**
     * These public fields are set only by Builder.build(). A key missing from the JSON leaves the
     * Java default here: 0 for numbers and null for strings.
     */
    public long mDokuhaUserId;
    public String mStoreAccountId;
    public long mComicMasterId;
    public String mNickName;
    public int mStar;
    public String mReview;
    public String mCreateData;
    public int mReviewStatus;

    /**
     * "dokuha_user_id":"184","store_account_id":"192","comic_master_id":15,"nick_name":"にっく ねーむ","star":2,
     *"review":"面白いです！！","create_date":"2015-11-18 23:30:01","review_status":0}
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder{
        /**
         * Each field is bound by its JSON key name, not its Java name. Because of ignoreUnknown,
         * extra keys in the response are dropped rather than failing deserialisation. The sample
         * gives "184" as a quoted string, which Jackson coerces into this long by default.
         */
        @JsonProperty("dokuha_user_id")
        public long mDokuhaUserId;

        @JsonProperty("store_account_id")
        public String mStoreAccountId;

        @JsonProperty("comic_master_id")
        public long mComicMasterId;

        @JsonProperty("nick_name")
        public String mNickName;

        @JsonProperty("star")
        public int mStar;

        @JsonProperty("review")
        public String mReview;

        /**
         * The timestamp is kept as the raw text from the response. Nothing here parses it into a
         * date, so its format is whatever the server sends.
         */
        @JsonProperty("create_date")
        public String mCreateData;

        /**
         * Kept as a plain int. The shown code never converts it to the ReviewStatus enum.
         */
        @JsonProperty("review_status")
        public int mReviewStatus;


        /**
         * コンストラクタ.
         */
        @JsonCreator
        public Builder() {
            // 処理なし
        }

        /**
         * Copies all eight fields one to one. The store account id is copied but is the only field
         * left out of the log line below.
         */
        public DokuhaUserReview build() {
            DokuhaUserReview dokuhaUserReview = new DokuhaUserReview();
            dokuhaUserReview.mDokuhaUserId = this.mDokuhaUserId;
            dokuhaUserReview.mStoreAccountId = this.mStoreAccountId;
            dokuhaUserReview.mComicMasterId = this.mComicMasterId;
            dokuhaUserReview.mNickName = this.mNickName;
            dokuhaUserReview.mStar = this.mStar;
            dokuhaUserReview.mReview = this.mReview;
            dokuhaUserReview.mCreateData = this.mCreateData;
            dokuhaUserReview.mReviewStatus = this.mReviewStatus;

            // ログ
            Logger2.d("DokuhaUserReview mDokuhaUserId:" + dokuhaUserReview.mDokuhaUserId
                           + " mComicMasterId:" + dokuhaUserReview.mComicMasterId
                           + " mNickName:" + dokuhaUserReview.mNickName
                           + " mStar:" + dokuhaUserReview.mStar
                           + " mReview:" + dokuhaUserReview.mReview
                           + " mCreateData:" + dokuhaUserReview.mCreateData
                           + " mReviewStatus:" + dokuhaUserReview.mReviewStatus);

            return dokuhaUserReview;
        }
    }
}
