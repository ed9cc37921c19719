/*
 * Supplies shared defaults for ad adapters: load registers a spot ID under the AdKind whose code
 * matches, always with the COMIC placement. adKind holds the format chosen through setFormat, and
 * createView returns a blank View for adapters that do not override it.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;

/**
 * 広告用アダプタの共通部分
 */
abstract class SkeletalAdAdapter implements AdAdapter {

    /**
     * Codes are compared against each AdKind constant in turn, and the first match wins. For
     * example, a kindCode equal to AdKind.REWARD.code calls addAd with REWARD, the given priority
     * and the spot ID. An unmatched code is logged as a warning and nothing is stored.
     */
    @Override
    public void load(Context context, int kindCode, int priority, String spotId) {
        Logger2.d("SkeletalAdAdapter#onSaveSpotId");

        // コードに対応する AdKind として記憶する
        if (kindCode == AdKind.BANNER.code) {
            AdKind.addAd(context, AdKind.BANNER, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.NATIVE_BANNER.code) {
            AdKind.addAd(context, AdKind.NATIVE_BANNER, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.RECTANGLE.code) {
            AdKind.addAd(context, AdKind.RECTANGLE, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.NATIVE_RECTANGLE.code) {
            AdKind.addAd(context, AdKind.NATIVE_RECTANGLE, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.MOVIE.code) {
            AdKind.addAd(context, AdKind.MOVIE, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.NATIVE_MOVIE.code) {
            AdKind.addAd(context, AdKind.NATIVE_MOVIE, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.REWARD.code) {
            AdKind.addAd(context, AdKind.REWARD, priority, spotId, AdPlacement.COMIC);
        } else if (kindCode == AdKind.INTERSTITIAL.code) {
            AdKind.addAd(context, AdKind.INTERSTITIAL, priority, spotId, AdPlacement.COMIC);
        } else {
            Logger2.w("SkeletalAdAdapter:unknown spot:" + kindCode);
        }
    }

    /**
     * 適用先の広告スポット
     */
    AdTypes.AdFormat adKind = AdTypes.AdFormat.BANNER;

    /**
     * Until this is called, adKind stays BANNER; NendAdapter switches on it and
     * AdstirBannerAdapter logs it.
     */
    @Override
    public void setFormat(AdTypes.AdFormat kind) {
        this.adKind = kind;
    }

    @Override
    public View createView(Activity activity, String spotId, AdCallback callback) {
        return new View(activity);
    }
}
