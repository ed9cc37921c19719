package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;

import jp.co.raltato.comic.ad.AdCallback;

/**
 * インタースティシャル広告を表示するアダプタに実装するインターフェース
 */
public interface InterstitialAdapter extends AdAdapter {

    /**
     * インタースティシャル広告の準備を行う
     *
     * @param activity    アクティビティ
     * @param spotId      広告スポットのID
     * @param fixedIdEnabled 固定広告IDにするか
     */
    void setupInterstitial(Activity activity, String spotId, boolean fixedIdEnabled, AdCallback adCallback);

    /**
     * インタースティシャル広告を表示する
     *
     * @param activity   アクティビティ
     * @param renameFlag フラグ
     */
    void showInterstitial(Activity activity, boolean renameFlag);
}
