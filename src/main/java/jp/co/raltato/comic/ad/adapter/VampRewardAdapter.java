/*
 * Drives a VAMP SDK ad as an interstitial. setupInterstitial gets the VAMP instance for a spot id,
 * attaches the listeners held in the public fields and starts a load if no ad is ready.
 * showInterstitial later shows the ad only when the instance reports ready. Callers set the
 * listener fields before setup and call setup before show, because show reads vampInstance
 * directly. The lifecycle hooks are empty.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;
import jp.obnotia.vamp.AdvancedListener;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPListener;

public final class VampRewardAdapter extends SkeletalAdAdapter implements InterstitialAdapter {

	/**
	 * Null until setupInterstitial runs; isVampReady treats null as not ready.
	 */
	public VAMP vampInstance;

	/**
	 * This field and vampListener are read only during setup, so a listener assigned afterwards
	 * takes effect on the next setupInterstitial call.
	 */
	public AdvancedListener advancedListener;

	public VAMPListener vampListener;

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onCreate2() {}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onStart3() {}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onResume4() {}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onPause3() {}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onStop2() {}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final void onDestroy3() {
	}

	@Override
	public final void setupInterstitial(final Activity activity, final String spotId, final boolean forNextLoad,
			final AdCallback advertiseCallback) {
		Logger2.v("VampRewardAdapter#onSetupInterstitial");
		// forNextLoad selects reloadVamp rather than loadVamp.
		if (forNextLoad) {
			reloadVamp(activity, spotId);
		} else {
			loadVamp(activity, spotId);
		}
	}

	/**
	 * Displays interstitial advertisement.
	 * 
	 * @param activity
	 *            the activity
	 * @param isAfterLoad
	 *            the after load
	 */
	@Override
	public final void showInterstitial(final Activity activity, final boolean isAfterLoad) {
		Logger2.v("VampRewardAdapter#showInterstitial");
		if (isAfterLoad) {
			showVampAdAfterLoad();
		} else {
			showVampAd();
		}
	}

	/**
	 * Intersティシャル広告を準備。
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @param spotId
	 *            Spot id を指定
	 */
	private void loadVamp(final Activity activity, final String spotId) {
		// TextUtils.isEmpty is true for both a null and an empty spot id, and in either case the
		// fixed placement id VAMP_PLACEMENT_ID is used.
		vampInstance = VAMP.getVampInstance(activity, TextUtils.isEmpty(spotId) ? "VAMP_PLACEMENT_ID" : spotId);
		vampInstance.setVAMPListener(vampListener);
		vampInstance.setAdvancedListner(advancedListener);
		// Loads only when no ad is ready, so an ad that is already loaded is kept rather than
		// requested again.
		if (!vampInstance.isReady()) {
			vampInstance.load();
		}
	}

	/**
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @param spotId
	 *            Spot id を指定
	 */
	private void reloadVamp(final Activity activity, final String spotId) {
		vampInstance = VAMP.getVampInstance(activity, TextUtils.isEmpty(spotId) ? "VAMP_PLACEMENT_ID" : spotId);
		vampInstance.setVAMPListener(vampListener);
		vampInstance.setAdvancedListner(advancedListener);
		if (!vampInstance.isReady()) {
			vampInstance.load();
		}
	}

	/** インターステイシャル広告を表示 */
	private void showVampAd() {
		// Does nothing when no ad is ready.
		if (vampInstance.isReady()) {
			vampInstance.show();
		}
	}

	/** インターステイシャル広告を表示 */
	private void showVampAdAfterLoad() {
		if (vampInstance.isReady()) {
			vampInstance.show();
		}
	}

	/**
	 * VAMP広告の準備ができているかを判定
	 * 
	 * @return TRUE: 準備完了
	 */
	public final boolean isVampReady() {
		// True only after setup has run and the SDK reports a loaded ad.
		if (vampInstance == null) {
			return false;
		} else {
			return vampInstance.isReady();
		}
	}

}
