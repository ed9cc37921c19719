/*
 * Holds the whole ad configuration that AdInfoDatabase serves: the list of ComicAdInfo entries
 * plus reward, interval, point and tweet settings. Jackson fills Builder, and build converts each
 * nested builder in order. The stored list therefore keeps the JSON order that the weighted draw
 * and the first-match rectangle lookup depend on. build expects adinfo and pointInfo to be
 * present, since it iterates and builds them directly. When isMangaLinkEnable is true, each build
 * call also builds a LAUNCH user event through AdstirUserEvent.
 */
package jp.co.gartavia.comic.model.dto;

import android.os.Build;

import com.ad_stir.user_event.AdstirUserEvent;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

public class ComicAdInfos{

	/** 広告情報のリスト */
	public List<ComicAdInfo> adInfos = new ArrayList<ComicAdInfo>();

	/** リワード限度獲得数 */
	public int mRewardMax;

	/** 広告を表示する頻度 */
	public int mAdInterval;

	/**  ボーナス動画を表示する頻度 */
	public int mBonusMovieInterval;

	/** 広告から獲得したポイントに関する情報 */
	public ComicAdPointInfo mPointInfo;

	/**
	 * Copied from is_special_loginbonus and stays false when the key is absent.
	 */
	public boolean mIsSpecialLoginBonus = false;

	/** マンガリンク有効化フラグ  */
	public boolean mIsMangaLinkEnable = false;

	/**  ツイートメッセージ */
	public String mTweetMessage;

	/** ツイートタグ */
	public String mTweetTag;
	/** ツイートのリンク */
	public String mTweetSpecialLink;
	/** バナーurl */
	public String mTweetBannerUrl;
	/** ツイートタイトル */
	public String mTweetTitle;

	@JsonIgnoreProperties(ignoreUnknown = true)
	static public class Builder{

		@JsonProperty("adinfo")
		List<ComicAdInfo.Builder> adInfosList = null;

		@JsonProperty("reward_max")
        int mRewardMax;

		@JsonProperty("ad_interval")
        int mAdInterval;

		@JsonProperty("bonus_movie_interval")
        int mBonusMovieInterval;

		@JsonProperty("pointInfo")
		ComicAdPointInfo.Builder mPointInfo;

        @JsonProperty("tweetMessage")
        public String mTweetMessage;

        @JsonProperty("tweetTag")
        public String mTweetTag;

        @JsonProperty("tweetSpecialLink")
        public String mTweetSpecialLink;

        @JsonProperty("tweetBannerUrl")
        public String mTweetBannerUrl;

        @JsonProperty("tweetTitle")
        public String mTweetTitle;

        @JsonProperty("is_special_loginbonus")
        public boolean mIsSpecialLoginBonus;

        @JsonProperty("isMangaLinkEnable")
        public boolean mIsMangaLinkEnable;

    	@JsonCreator
        public Builder() {

        }

    	public ComicAdInfos build() {
            ComicAdInfos comicAdInfos = new ComicAdInfos();
            for (ComicAdInfo.Builder ketName : adInfosList) {
            	ComicAdInfo adInfo = ketName.build();
                comicAdInfos.adInfos.add(adInfo);
            }
            comicAdInfos.mRewardMax = mRewardMax;
            comicAdInfos.mAdInterval = mAdInterval;
            comicAdInfos.mBonusMovieInterval = mBonusMovieInterval;

            comicAdInfos.mPointInfo = mPointInfo.build();
            if (mTweetMessage != null) {
                // Turns each two-character backslash-n sequence into a real line break. For
                // example, text reading Hi\nThere, with a literal backslash, becomes two lines. A
                // null message is passed through unchanged.
                mTweetMessage = mTweetMessage.replaceAll("\\\\n", "\n");
            }
            comicAdInfos.mTweetMessage = mTweetMessage;

            comicAdInfos.mTweetTag = mTweetTag;
            comicAdInfos.mTweetSpecialLink = mTweetSpecialLink;
            comicAdInfos.mTweetBannerUrl = mTweetBannerUrl;
            comicAdInfos.mTweetTitle = mTweetTitle;
            comicAdInfos.mIsSpecialLoginBonus = mIsSpecialLoginBonus;
            comicAdInfos.mIsMangaLinkEnable = mIsMangaLinkEnable;
            Logger2.d("  adInfos mIsMangaLinkEnable:"+mIsMangaLinkEnable + " Build.VERSION.BASE_OS:"+ Build.VERSION.RELEASE);
            if(mIsMangaLinkEnable) {
            	//マンガリンク用アドステアログ送信
                AdstirUserEvent.setMediaSymbol("YOUR_ADSTIR_MEDIA_SYMBOL");
                // The event carries the current device time in yyyy/MM/dd HH:mm:ss form and the OS
                // release string from Build.VERSION.RELEASE.
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                new AdstirUserEvent.Builder()
	    		.setParameter("time", df.format(new Date()))
	    		.setParameter("OS", Build.VERSION.RELEASE)
	    		.build("LAUNCH");
            }
            return comicAdInfos;


    	}

    }
}
