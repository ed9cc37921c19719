/*
 * Enumerates ad kinds with integer codes and offers static helpers over the AdRepository singleton
 * that clear, check and insert ad rows by placement. Each helper gets the repository with the
 * given context and makes one call on it, and the emptiness checks also log the row count.
 * needsLoad combines a spot ID check with the comic emptiness check.
 */
package jp.co.raltato.comic.ad;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;

public enum AdKind {
    NONE(0),
    BANNER(1),              //バナー
    NATIVE_BANNER(2),		//バナー(ネイティブ)
    RECTANGLE(3),			//レクタングル
    NATIVE_RECTANGLE(4),	//レクタングル(ネイティブ)
    MOVIE(5),				//ムービ
    NATIVE_MOVIE(6),		//ムービ(ネイティブ)
    REWARD(7),				//リワード
    INTERSTITIAL(8);		//インタースティシャル

    /**
     * The integer stored in the kind_id column by AdRepository, so changing a value changes how
     * rows already saved are read back.
     */
    public final int code;

    AdKind(int code) {
        this.code = code;
    }

    /**
     * Linear search over values; a code with no match, such as 9 or -1, maps to NONE rather than
     * null, so rows read from storage always get a kind.
     */
    public static AdKind fromCode(int code) {
        for (AdKind adKind : AdKind.values())
            if (code == adKind.code)
                return adKind;

        return NONE;
    }

    /**
     * 漫画広告クリア
     */
    public static void clearComicAds(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        ar.deleteByPlacement(AdPlacement.COMIC);
    }

    /**
     * ネイティブ広告クリア
     */
    public static void clearNativeAds(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        ar.deleteByPlacement(AdPlacement.NATIVE);
    }

    /**
     * アプリ広告クリア
     */
    public static void clearInitialAds(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        ar.deleteByPlacement(AdPlacement.INITIAL);
    }


    /**
     * 漫画広告が空か?
     */
    public static boolean isComicEmpty(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        List<AdInfo> adList = ar.findByPlacement(AdPlacement.COMIC);
        Logger2.d("  comic ad size:" + adList.size());
        return adList.isEmpty();
    }

    /**
     * アプリ広告が空か??
     */
    public static boolean isAppEmpty(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        List<AdInfo> adList = ar.findByPlacement(AdPlacement.INITIAL);
        Logger2.d("  app ad size:" + adList.size());
        return adList.isEmpty();
    }

    /**
     * ネイティブ広告が空か判定
     */
    public static boolean isNativeEmpty(Context context) {
        AdRepository ar = AdRepository.getInstance(context);
        List<AdInfo> adList = ar.findByPlacement(AdPlacement.NATIVE);
        Logger2.d("  native ad size:" + adList.size());
        return adList.isEmpty();
    }

    /**
     * 追加
     */
    public static void addAd(Context context, AdKind kind, int type, String spotId, AdPlacement placement) {
        Logger2.v("+ add(Context, " + kind + ", " + type + ", " + spotId + ", " + placement + ")");

        //情報を登録
        AdInfo adInfo = new AdInfo();
        adInfo.kind = kind;
        adInfo.adnetType = type;
        adInfo.spotId = spotId;
        adInfo.placement = placement;
        AdRepository ar = AdRepository.getInstance(context);
        ar.insertAd(adInfo);
    }


    /**
     * 広告ロード必要判定
     */
    public static boolean needsLoad(Context mContext, String spotId) {
        //  スポットIDが有るもしくは、漫画広告Listが空の時は、ロードする。
        if (!TextUtils.isEmpty(spotId) || isComicEmpty(mContext)) {
            return true;
        }
        return false;
    }


}
