/*
 * Base for native ad adapters in this package that gives default AdAdapter2 behaviour, so a
 * subclass overrides only what it needs. saveSpotId registers spot ids with AdKind under the COMIC
 * placement, and setAdKind records the kind in adSpot. createContainer inflates the shared ad
 * layout with its native area shown and its banner area hidden. createView returns a blank View,
 * so a subclass that shows real content has to override it.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/**
 * Skeletal implementation of NativeAdAdapter, that isolates empty implementations.
 */
public abstract class SkeletalNativeAdAdapter implements AdAdapter2 {

	/** Delegation to the AdAdapter extenders */
	private AdAdapter delegate;
	/**
	 * Banner area of the last container built by createContainer; it is set to hidden there.
	 */
	private ViewGroup bannerAdContainer;
	/**
	 * Native area of the last container built by createContainer, left package-visible so
	 * subclasses can put their ad views into it; it is null until that method runs.
	 */
	ViewGroup nativeAdContainer;
	private boolean enabled = true;
	/** The Ad placement */
	AdKind adSpot;

	/**
	 * Package-private, so only classes in this package can extend this class.
	 */
	SkeletalNativeAdAdapter() {
	}

	@Override
	public void setOptions(final JSONObject options) {}

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Compares type against each AdKind code in turn and registers spotId at index under the first
	 * match, with the COMIC placement. For example, a type equal to AdKind.MOVIE.code is stored as
	 * a MOVIE spot. A type that matches no listed code is only logged, and nothing is stored.
	 */
	@Override
	public void saveSpotId(final Context context, final int type, final int index, final String spotId) {
		Logger2.v("SkeletalNativeAdAdapter#onSaveSpotId");
		if (type == AdKind.BANNER.code) {
			AdKind.addAd(context, AdKind.BANNER, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.NATIVE_BANNER.code) {
			AdKind.addAd(context, AdKind.NATIVE_BANNER, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.RECTANGLE.code) {
			AdKind.addAd(context, AdKind.RECTANGLE, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.NATIVE_RECTANGLE.code) {
			AdKind.addAd(context, AdKind.NATIVE_RECTANGLE, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.MOVIE.code) {
			AdKind.addAd(context, AdKind.MOVIE, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.NATIVE_MOVIE.code) {
			AdKind.addAd(context, AdKind.NATIVE_MOVIE, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.REWARD.code) {
			AdKind.addAd(context, AdKind.REWARD, index, spotId, AdPlacement.COMIC);
		} else if (type == AdKind.INTERSTITIAL.code) {
			AdKind.addAd(context, AdKind.INTERSTITIAL, index, spotId, AdPlacement.COMIC);
		} else {
			Logger2.d("SkeletalNativeAdAdapter:unknown spot:" + type);
		}
	}

	/**
	 * Returns an empty View with no ad content; spotId and the callback play no part in it.
	 */
	@Override
	public View createView(final Activity activity, final String spotId, final AdCallback advertiseCallback) {
		View view = new View(activity);
		return view;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void setAdKind(final AdKind adSpot) {
		this.adSpot = adSpot;
	}

	/**
	 * Inflates with no parent, and each call overwrites both container fields so they refer to the
	 * newest layout. The method is final, so every subclass gets the same visibility setup.
	 */
	protected final ViewGroup createContainer(final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.list_ad_container, null);
		nativeAdContainer = (ViewGroup) container.findViewById(R.id.container_native_ad);
		bannerAdContainer = (ViewGroup) container.findViewById(R.id.container_banner_ad);
		bannerAdContainer.setVisibility(View.GONE);
		nativeAdContainer.setVisibility(View.VISIBLE);
		return container;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onDestroy() {
		if (delegate != null) {
			delegate.onCreate2();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onStop() {
		if (delegate != null) {
			delegate.onStart3();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onPause() {
		if (delegate != null) {
			delegate.onResume4();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onResume() {
		if (delegate != null) {
			delegate.onPause3();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onStart() {
		if (delegate != null) {
			delegate.onStop2();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void onCreate() {
		if (delegate != null) {
			delegate.onDestroy3();
		}
	}
}
