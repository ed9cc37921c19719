/*
 * Shows a nend native ad: createView chooses a spot number and API key from the AdRepository flag,
 * binds the ad image, content and PR label to view IDs, inflates a container and starts an
 * asynchronous load into it. The container is returned before the load finishes. On success the ad
 * is bound into it; on failure only a log line is written.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeViewBinder;

import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;

/**
 * nend native adapter. It picks its spot ID and API key from AdRepository.enabled (the ex-adult flag), not from the given
 * spot ID.
 */
public final class NendNativeAdapter extends SkeletalNativeAdAdapter {

    public NendNativeAdapter() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void init(Activity activity, String spotId) {
    }

    @Override
    public View createView(Activity activity, String spotIdString, AdCallback callback) {
        Logger2.d("NendNativeAd#onCreateView spotId:" + spotIdString + " getKind():" + adSpot);
        TextUtils.isEmpty(spotIdString);
        int spotIdNum = 629418;
        String apiKey = "YOUR_NEND_NATIVE_API_KEY";
        // 広告 ID をフラグで切り替える
        if (AdRepository.getInstance(activity).enabled) {
            spotIdNum = 629419;
            apiKey = "YOUR_NEND_NATIVE_EX_ADULT_API_KEY";
        } else {
            spotIdNum = 629418;
            apiKey = "YOUR_NEND_NATIVE_API_KEY";
        }
        // ネイティブ広告に必要な各項目を紐づける
        final NendAdNativeViewBinder binder = new NendAdNativeViewBinder.Builder()
                .adImageId(R.id.ad_image)
                .contentId(R.id.ad_content)
                .prId(R.id.ad_pr, NendAdNative.AdvertisingExplicitly.PR)
                .build();


        // 広告を配置するレイアウト
        final ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_nend_native, null);

        NendAdNativeClient nendAdNativeClient = new NendAdNativeClient(activity.getApplicationContext(), spotIdNum, apiKey);
        nendAdNativeClient.loadAd(new NendAdNativeClient.Callback() {
            @Override
            public void onSuccess(NendAdNative nendAdNative) {
                // intoView fills the views in container that match the binder's IDs, so the
                // ad_nend_native layout has to contain ad_image, ad_content and ad_pr.
                nendAdNative.intoView(container, binder);
            }

            @Override
            public void onFailure(NendAdNativeClient.NendError nendError) {
                Logger2.d("NendNativeAd#onFailure " + nendError);
            }
        });

        return container;
    }

    /**
     * Options are ignored and the lifecycle overrides below are empty, so this adapter keeps no
     * state between calls.
     */
    @Override
    public void setOptions(JSONObject options) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
