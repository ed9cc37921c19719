/*
 * Callback an ad adapter uses to report URL opens, load outcomes and other ad events.
 */
package jp.co.raltato.comic.ad;

public interface AdCallback {

	//広告リンクURLOpen
	public abstract void onAdOpenUrl(String spotID);
	//広告ロード結果(成功/失敗）
	public abstract void onAdLoadResult(boolean bSuccess);
	//広告イベント
	public abstract void onAdEvent();

}
