/*
 * Builds an adstir banner for a given spot: createView resolves the media ID, reads an optional
 * frameId from options, and wraps an AdstirMraidView in an inflated container. The lifecycle hooks
 * do nothing, so all setup happens in createView.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ad_stir.webview.AdstirMraidView;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/**
 * adstir 広告用アダプタ
 */
public final class AdstirBannerAdapter extends SkeletalAdAdapter {

    /** adstir */
    AdstirMraidView mraidView;

    /** adstir用アダプタ独自情報 */
    private JSONObject options = null;

    @Override
    public void onCreate2() {
    }

    @Override
    public View createView(final Activity activity, final String spotId, AdCallback callback) {

        Logger2.d("AdStirAdapter#onCreateView spotId:" + spotId + " getKind():" + adKind);

        String fixSpotId = spotId;
        // An empty or null spot ID falls back to the fixed media ID literal, so the view is never
        // built with an empty ID.
        if (TextUtils.isEmpty(fixSpotId)) {
            fixSpotId = "YOUR_ADSTIR_MEDIA_ID";
        }

        // adstir用アダプタ独自情報の frameId を取り出し
        int frameId = 0;
        if (options != null) {
            // A missing or non-integer frameId throws JSONException, which is only printed;
            // frameId then stays 0. For example, {"frameId":4} gives 4 and {} gives 0.
            try {
                frameId = options.getInt("frameId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mraidView = new AdstirMraidView(activity, fixSpotId, frameId, AdstirMraidView.AdSize.Size300x250, 60L);
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_adstir, null);
        container.addView(mraidView);
        return container;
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
