/*
 * Contract for one ad network's view. createView builds the view and wires an AdCallback,
 * setFormat picks the format, and the numbered on... methods follow the host screen's lifecycle so
 * the adapter can start, pause or release the ad.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes;

public interface AdAdapter {

	//ライフサイクル対応
	public abstract View createView(Activity act, String spotID, AdCallback iAdCallback);
	public abstract void onCreate2();
	public abstract void load(Context context, int widthDp, int heightDp, String id);
	public abstract void onStart3();
	public abstract void onResume4();
	public abstract void onPause3();
	public abstract void onStop2();
	public abstract void onDestroy3();
	public abstract void setFormat(AdTypes.AdFormat adFormat);

}
