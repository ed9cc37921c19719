/*
 * Builds the overlay shown after the last page, choosing ads from the configuration left in
 * LastPageAdOverlayActivity.adInfo. One network fills the top and bottom containers with rectangle
 * ads looked up in AdInfoDatabase; another embeds an interstitial in its own container. Adapters
 * made on the non-native banner path are kept in adAdapters and receive the fragment's start,
 * resume, pause, stop and destroy calls. The close button fires the activity's one-shot adCallback
 * and finishes the activity.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.LastPageAdOverlayActivity;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.util.Logger2;

public class LastPageAdFragment extends Fragment {

	private AdAdapterFactory adApplication;
	/**
	 * Holds only adapters from the non-native path; native adapters are not added and so get no
	 * lifecycle calls.
	 */
	private List<AdAdapter> adAdapters = new ArrayList<>();
	private ComicAdInfo adInfo = null;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Both banner paths need this factory, so onAttach must run before onCreateView.
		adApplication = (AdAdapterFactory) activity.getApplication();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		Logger2.d("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

		View view = inflater.inflate(R.layout.fragment_last_page_ad_overlay, null);

		view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Cleared after firing, so a second tap cannot notify twice.
				if (LastPageAdOverlayActivity.adCallback != null) {
					LastPageAdOverlayActivity.adCallback.onAdEvent();
					LastPageAdOverlayActivity.adCallback = null;
				}
				getActivity().finish();
			}
		});


		// NETWORK毎の処理
		adInfo = LastPageAdOverlayActivity.adInfo;
		if(adInfo != null){
			switch(adInfo.mAdnet){
				//MEMO:アドネットはここにアダプター生成に必要な情報を追加していく
				// Rectangle広告
				case ADGENERATION: {
					// This local shadows the field; the field keeps the overlay's own
					// configuration, while top and foot each use their own database entry.
					ComicAdInfo adInfo
							= AdInfoDatabase.with(getContext()).GetComicAdInfo(AdTypes.AdFormat.RECTANGLE_TOP);
					addBannerAd((ViewGroup) view.findViewById(R.id.container_ad_top), adInfo);

					adInfo = AdInfoDatabase.with(getContext()).GetComicAdInfo(AdTypes.AdFormat.RECTANGLE_FOOT);
					addBannerAd((ViewGroup) view.findViewById(R.id.container_ad_bottom), adInfo);

					break;
				}

				// インタースティシャル広告を埋め込み
				case AMOAD: {
					final ViewGroup adContainer = (ViewGroup)view
							.findViewById(R.id.container_ad_interstitial);
					createInterstisial(LastPageAdFragment.this.getActivity(), adContainer, adInfo);
					break;
				}
			}
		}
		return view;
	}

	/**
	 * インタースティシャル作成
	 */
	private void createInterstisial(
			final Activity activity, final ViewGroup parent, final ComicAdInfo adInfo) {

		// Without an activity or configuration nothing is built and adCallbackEx is never called.
		if(activity == null) return;
		if(adInfo == null) return;

		Logger2.d("+ createInterstisial mAdnet:" + adInfo.mAdnet
				+ " spotId:" + adInfo.mSpotId
				+ " position:" + adInfo.mPosition
				+ " kind:" + adInfo.mKind + " rate:" + adInfo.mRate);


		switch(adInfo.mAdnet) {
			case AMOAD:{

				com.a.l.a(activity, adInfo.mSpotId);
				com.a.k tag = new com.a.k("Android_LastPage_Interstitial");
				com.a.l.a(
						activity,
						adInfo.mSpotId,
						"UserPreRollAd",
						(RelativeLayout) parent,
						tag,
						Boolean.FALSE,
						new com.a.m() {
							@Override
							public void a(final com.a.j adBridgeResult) {
								// Any result other than Success reports false, and adCallbackEx is
								// cleared after one report.
								boolean result = false;
								switch (adBridgeResult.a) {
									case Success:
										result = true;
										break;
									default:
										break;
								}

								if (LastPageAdOverlayActivity.adCallbackEx != null) {
									LastPageAdOverlayActivity.adCallbackEx.onAdLoadResult(result);

									// もう使わないのでクリアしておく
									LastPageAdOverlayActivity.adCallbackEx = null;
								}
							}
						});
				break;
			}

			default:{
				break;
			}
		}
	}


	/**
	 * バナー作成
	 */
	private void addBannerAd(final ViewGroup parent, final ComicAdInfo adInfo) {
		if (getActivity() == null) return;
		if(adInfo == null) return;

		Logger2.d("+ createBanner mAdnet:" + adInfo.mAdnet
				+ " spotId:" + adInfo.mSpotId
				+ " position:" + adInfo.mPosition
				+ " kind:" +adInfo.mKind + " rate:" + adInfo.mRate);


		switch(adInfo.mKind) {
			case NATIVE_MOVIE:
			// Native kinds use a disabled network adapter with the entry's options and no
			// callback, and they are not tracked for lifecycle events.
			case NATIVE_BANNER: {
				AdAdapter2 na = adApplication.getNetworkSettings(adInfo.mAdnet);
				na.setEnabled(false);
				na.init(getActivity(), adInfo.mSpotId);

				na.setOptions(adInfo.mOption);

				// Viewを追加
				parent.addView(na.createView(getActivity(), adInfo.mSpotId, null));
				break;
			}
			default:
				AdCallback callback = LastPageAdOverlayActivity.adCallbackEx;
				AdAdapter adAdapter = adApplication.createAdapter(adInfo.mAdnet);

				// Only the three rectangle kinds set a format; other kinds use the adapter's
				// default.
				if(adInfo.mKind == AdTypes.AdFormat.RECTANGLE
						|| adInfo.mKind == AdTypes.AdFormat.RECTANGLE_TOP
						|| adInfo.mKind == AdTypes.AdFormat.RECTANGLE_FOOT) {
					adAdapter.setFormat(adInfo.mKind);
				}

				// 広告作成
				parent.addView(adAdapter.createView(getActivity(), adInfo.mSpotId, callback));

				// adAdaptersに追加する
				adAdapters.add(adAdapter);
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(adAdapters.size() > 0){
			for(AdAdapter adAdapter : adAdapters){
				if(adAdapter != null) adAdapter.onStart3();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adAdapters.size() > 0){
			for(AdAdapter adAdapter : adAdapters){
				if(adAdapter != null) adAdapter.onResume4();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(adAdapters.size() > 0){
			for(AdAdapter adAdapter : adAdapters){
				if(adAdapter != null) adAdapter.onPause3();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(adAdapters.size() > 0){
			for(AdAdapter adAdapter : adAdapters){
				if(adAdapter != null) adAdapter.onStop2();
			}
		}
	}

	@Override
	public void onDestroy() {
		Logger2.d("+ onDestroy()");
		super.onDestroy();
		if(adAdapters.size() > 0){
			for(AdAdapter adAdapter : adAdapters){
				// Every tracked adapter is destroyed and the list emptied, so no adapter is
				// destroyed twice.
				if(adAdapter != null) adAdapter.onDestroy3();
			}
			adAdapters.clear();
		}
	}
}
