/*
 * Abstract base for AdAdapter implementations in this package that supplies default behaviour.
 * load registers a spot id with AdKind under the COMIC placement according to its numeric type,
 * and createView returns a blank View. setFormat records the ad format, which starts as BANNER
 * until changed.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes.AdFormat;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.raltato.comic.util.Logger2;

/**
 * Skeletal implementation of AdAdapter, that isolates empty implementations.
 */
abstract class SkeletalRecycledRectangleAdapter implements AdAdapter {

	/** The ad format */
	AdFormat adFormat = AdFormat.BANNER;

	/**
	 * Tries each AdKind code in order and registers spotId at index under the first matching kind,
	 * always with the COMIC placement. A type matching none of the listed codes is only logged at
	 * info level, and nothing is registered. No ad is requested here.
	 */
	@Override
	public void load(final Context context, final int type, final int index, final String spotId) {
		Logger2.v("SkeletalRecycledRectangleAdapter#onSaveSpotId");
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
			Logger2.i("SkeletalRecycledRectangleAdapter:unknown spot:" + type);
		}
	}

	/**
	 * Placeholder view with no ad content; subclasses that show ads override it.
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
	public void setFormat(final AdFormat format) {
		this.adFormat = format;
	}
}
