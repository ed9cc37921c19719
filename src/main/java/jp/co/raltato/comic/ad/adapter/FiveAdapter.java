package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.ar;
import com.b.a.ar$11;
import com.tormeren.bx;
import com.b.a.l$1;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdResourceIds;
import jp.co.raltato.comic.util.Logger2;

public final class FiveAdapter extends SkeletalAdAdapter {

	private static boolean	initialized = false;


	/**
	 * Viewを生成
	 */
	public final View createView(Activity act, String spotID, AdCallback iAdCallback) {
		Logger2.debug("AdFiveAdapter#onCreateView");
		
		// 未指定の時は既定のIDを使う
		String appID = spotID;
		// Falls back to the literal "FIVE_APP_ID", so from here on appID is never empty and the
		// check below always passes.
		if (TextUtils.isEmpty(appID)) 
			appID = "FIVE_APP_ID";
 
		if (!TextUtils.isEmpty(appID)) 
			com.b.a.d.a().b();


		// Viewを生成.
		ViewGroup fiveAdContainer = (ViewGroup)LayoutInflater.from(act).inflate(AdResourceIds.LayoutRes.ad_five, null);

		com.b.a.l mFiveAdView = new com.b.a.l(act, appID);
		

		// Every callback only logs. Nothing reaches the AdCallback passed to createView.
		mFiveAdView.setListener(new com.b.a.j() {

			// 広告読み込み完了
			@Override
			public void a() {
				Logger2.trace("AdFive onFiveAdLoad");
			}

			// 広告読み込み失敗
			@Override
			public void a(com.b.a.j.a_2 error) {
				Logger2.error("AdFive onFiveAdError(" + error + ")");
			}

			// 広告クリック時
			@Override
			public void b() {
				Logger2.trace("AdFive onFiveAdClick()");
			}

			// 広告を閉じる時
			@Override
			public void c() {
				Logger2.trace("AdFive onFiveAdClose()");
			}

			// 動画再生時
			@Override
			public void d() {
				Logger2.trace("AdFive onFiveAdStart()");
			}

			// 動画停止時
			@Override
			public void e() {
				Logger2.trace("AdFive onFiveAdPause()");
			}

			// 動画再開時
			@Override
			public void f() {
				Logger2.trace("AdFive onFiveAdResume()");
			}

			// リワード動画完全再生
			@Override
			public void g() {
				Logger2.trace("AdFive onFiveAdViewThrough()");
			}

			// リプレイ時
			@Override
			public void h() {
				Logger2.trace("AdFive onFiveAdReplay()");
			}

			@Override
			public void j() {
				Logger2.trace("AdFive onFiveAdRecover()");
			}

			@Override
			public void k() {
				Logger2.trace("AdFive onFiveAdRecover()");
			}

			@Override
			public void i() {
				Logger2.trace("AdFive onFiveAdRecover()");
			}

		});

		// 広告の読み込みを開始
		l$1 loadCallback = new l$1(mFiveAdView);
		// Any error is passed to bx.a and then rethrown, so createView returns no container in
		// that case.
		try
		{
			ar adController = mFiveAdView.a;
			ar$11 task = new ar$11(adController, loadCallback);
			// The load task is scheduled only when adController.c() is true. Otherwise nothing is
			// scheduled here.
			if (adController.c())
				adController.e_3.a(adController.k_2, task);
		}
		catch (Throwable localThrowable)
		{	
			bx.a(localThrowable);
			throw localThrowable;
		}

		// The ad view goes inside the inflated container, and the container is what is returned.
		fiveAdContainer.addView(mFiveAdView);

		return fiveAdContainer;
	}

	/**
	 * onCreate2 管理
	 */
	public final void onCreate2() {
		Logger2.trace("AdFive onCreate()");
	}

	/**
	 * onStart3 管理
	 */
	public final void onStart3() {
		Logger2.trace("AdFive onStart()");
	}

	@Override
	public final void onResume4() {
		Logger2.trace("AdFive onResume()");
	}

	@Override
	public final void onPause3() {
		Logger2.trace("AdFive onPause()");
	}

	/**
	 * onStop2 管理
	 */
	public final void onStop2() {
		Logger2.trace("AdFive onStop()");
	}

	/**
	 * onDestroy3 管理
	 */
	public final void onDestroy3() {
		Logger2.trace("AdFive onDestroy()");
	}
}
