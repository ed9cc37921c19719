/*
 * Plain holder of int on/off flags for each ad network and for page movie ads, plus a spot ID
 * string and a frame ID.
 */
package jp.co.gartavia.comic.model.dto;

/**
 * オプション（広告のON/OFFなど）の情報
 */
public class AdOptions {
    public int adAdMob;		//AdMobのON/OFFフラグ
    public int adNordeLin;	//AppVadorのON/OFFフラグ
    public int adGoodAd;	//GoodAdのON/OFFフラグ
    public int adMaio;		//MaioのON/OFFフラグ
    public int adPageMovie;	//ページ動画広告ON/OFFフラグ


	/**
	 *  FiveSpotのSpotId
	 */
    public  String adFiveSpotID;

    public int adFrameID;
}
