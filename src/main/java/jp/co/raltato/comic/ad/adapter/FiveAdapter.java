/*
 * Builds a banner from the imported ad SDK inside a container inflated from R.layout.ad_five and
 * starts loading it at once. createView enables the SDK, creates the banner with the given ID or a
 * fixed fallback literal, attaches a listener, calls load, then nests the banner in the container
 * it returns. All lifecycle hooks only log, so this class neither pauses nor releases the banner.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.AdErrorCode;
import com.tormeren.AdListener;
import com.tormeren.AdSdk;
import com.tormeren.BannerAdView;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class FiveAdapter extends SkeletalAdAdapter {

	private static boolean	initialized = false;


	/**
	 * Viewを生成
	 */
	public final View createView(Activity act, String spotID, AdCallback iAdCallback) {
		Logger2.d("AdFiveAdapter#onCreateView");
		
		// 未指定の時は既定のIDを使う
		String appID = spotID;
		// A null or empty spotID is replaced by a fixed literal before the SDK is enabled.
		if (TextUtils.isEmpty(appID)) 
			appID = "FIVE_APP_ID";
 
		if (!TextUtils.isEmpty(appID)) 
			AdSdk.getInstance().enable();


		// Viewを生成.
		ViewGroup fiveAdContainer = (ViewGroup)LayoutInflater.from(act).inflate(R.layout.ad_five, null);

		// The listener is attached below before load() is called, so the first load result is not
		// missed.
		BannerAdView mFiveAdView = new BannerAdView(act, appID);
		

		// Load success and failure reach the AdCallback passed to createView; the other callbacks only log.
		mFiveAdView.setListener(new AdListener() {

			// 広告読み込み完了
			@Override
			public void onAdLoaded() {
				Logger2.v("AdFive onFiveAdLoad");
				if (iAdCallback != null) iAdCallback.onAdLoadResult(true);
			}

			// 広告読み込み失敗
			@Override
			public void onAdError(AdErrorCode error) {
				Logger2.e("AdFive onFiveAdError(" + error + ")");
				if (iAdCallback != null) iAdCallback.onAdLoadResult(false);
			}

			// 広告クリック時
			@Override
			public void onRedirected() {
				Logger2.v("AdFive onFiveAdClick()");
			}

			// 広告を閉じる時
			@Override
			public void onAdClosed() {
				Logger2.v("AdFive onFiveAdClose()");
			}

			// 動画再生時
			@Override
			public void onVideoStarted() {
				Logger2.v("AdFive onFiveAdStart()");
			}

			// 動画停止時
			@Override
			public void onPaused() {
				Logger2.v("AdFive onFiveAdPause()");
			}

			// 動画再開時
			@Override
			public void onResumed() {
				Logger2.v("AdFive onFiveAdResume()");
			}

			// リワード動画完全再生
			@Override
			public void onVideoCompleted() {
				Logger2.v("AdFive onFiveAdViewThrough()");
			}

			// リプレイ時
			@Override
			public void onReplay() {
				Logger2.v("AdFive onFiveAdReplay()");
			}

			@Override
			public void onRecovered() {
				Logger2.v("AdFive onFiveAdRecover()");
			}

			@Override
			public void onImpression() {
				Logger2.v("AdFive onFiveAdRecover()");
			}

			@Override
			public void onStalled() {
				Logger2.v("AdFive onFiveAdRecover()");
			}

		});

		// 広告の読み込みを開始
		mFiveAdView.load();
		// The banner becomes the container's child only after load() has been called; the
		// container, not the banner, is returned.
		fiveAdContainer.addView(mFiveAdView);

		return fiveAdContainer;
	}

	/**
	 * onCreate2 管理
	 */
	public final void onCreate2() {
		// Logs only; the same holds for each lifecycle hook below.
		Logger2.v("AdFive onCreate()");
	}

	/**
	 * onStart3 管理
	 */
	public final void onStart3() {
		Logger2.v("AdFive onStart()");
	}

	@Override
	public final void onResume4() {
		Logger2.v("AdFive onResume()");
	}

	@Override
	public final void onPause3() {
		Logger2.v("AdFive onPause()");
	}

	/**
	 * onStop2 管理
	 */
	public final void onStop2() {
		Logger2.v("AdFive onStop()");
	}

	/**
	 * onDestroy3 管理
	 */
	public final void onDestroy3() {
		Logger2.v("AdFive onDestroy()");
	}
}
