/*
 * Loads and shows a nend full-board ad: setupInterstitial keeps the activity, creates a loader
 * with a fixed spot number and API key and starts an asynchronous load whose success callback
 * stores the result in fullBoard. showInterstitial shows whatever fullBoard holds, using the
 * activity kept at setup, so it does nothing until a load has succeeded.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class NendInterstitialAdapter extends SkeletalRecycledRectangleAdapter implements InterstitialAdapter {

    /**
     * Set on each setupInterstitial call and kept until the next one.
     */
    private Activity activity = null;

    private NendAdFullBoardLoader fullBoardLoader;

    /**
     * Written from the loader's success callback; a failed load leaves the value from any earlier
     * success in place, so show may display an ad from a previous setup.
     */
    NendAdFullBoard fullBoard;

    public NendInterstitialAdapter() {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public void setupInterstitial(final Activity activity, String spotIdString, boolean fixedIdEnabled, AdCallback callback) {
        Logger2.d("AdGenerationInterstitialAdapter#onSetupInterstitial");
        Logger2.d("+ NendInterstitialAdapter");
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_container, null);
        if (TextUtils.isEmpty(spotIdString)) {
            activity.getString(R.string.ad_adgeneration_exit_interstitial_ad_id);
        }

        // ネンドのフルボード広告
        fullBoardLoader = new NendAdFullBoardLoader(this.activity, 948755, "YOUR_NEND_FULLBOARD_API_KEY");
        // ロードのみ
        fullBoardLoader.loadAd(new NendAdFullBoardLoader.Callback() {
            // Success does not show the ad; it only stores it for a later showInterstitial.
            @Override
            public void onSuccess(NendAdFullBoard nendAdFullBoard) {

                Logger2.d("+ NendInterstitialAdapter onSuccess");
                // NendAdFullBoardオブジェクトを保存する。
                fullBoard = nendAdFullBoard;
            }

            @Override
            public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
                // 広告取得失敗時に呼び出される。
                switch (fullBoardAdError) {
                    // Each known error is only logged and fullBoard is left unchanged; a value
                    // outside these three cases logs nothing.
                    case FAILED_AD_REQUEST:
                        Logger2.d("+ NendInterstitialAdapter FAILED_AD_REQUEST");
                        break;
                    case INVALID_AD_SPACES:
                        Logger2.d("+ NendInterstitialAdapter INVALID_AD_SPACES");
                        break;
                    case FAILED_DOWNLOAD_IMAGE:
                        Logger2.d("+ NendInterstitialAdapter FAILED_DOWNLOAD_IMAGE");
                        break;
                }
            }
        });
    }

    @Override
    public void showInterstitial(Activity activity, boolean rename) {
        Logger2.d("AdGenerationInterstitialAdapter#showInterstitial");
        // 準備時に保持したアクティビティで表示する
        // fullBoard stays null until a load succeeds (no fill or a failed request).
        if (fullBoard != null)
            fullBoard.show(this.activity);
    }

    @Override
    public void onStart3() {
    }

    @Override
    public void onResume4() {
    }

    @Override
    public void onPause3() {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onDestroy3() {
    }

}
