/*
 * Shows a nend banner: createView logs and then clears the ex-adult flag in AdRepository, builds a
 * NendAdView with a fixed spot number and API key, starts its load and returns it inside an
 * inflated container. The passed spot ID and the ad kind do not change which ad is requested.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.nend.android.NendAdView;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;

/**
 * NEND 広告を表示するアダプタ
 */
public final class NendAdapter extends SkeletalAdAdapter {

    public NendAdapter() {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public View createView(final Activity activity, String spotIdString, AdCallback callback) {
        Logger2.d("NendAdapter#onCreateView spotId:" + spotIdString + " getKind():" + adKind);
        TextUtils.isEmpty(spotIdString);

        // The flag is only read for logging here; it does not affect the banner's spot number or
        // key.
        if (AdRepository.getInstance(activity).enabled) {
            Logger2.d("NendAdapter#onCreateView AdDatabase.with(activity).GetExAdultFlag():" + AdRepository.getInstance(activity).enabled);
        }

        // ネンド広告
        int spotIdNum = 629374;
        // Both values are fixed and the same for every call.
        String apiKey = "YOUR_NEND_BANNER_API_KEY";
        switch (adKind) {
            case BANNER:
                AdRepository.getInstance(activity);
                break;
            default:
                break;
        }
        // The flag (enabled) is reset to false on every banner creation, after it is logged.
        // NendNativeAdapter then reads false and picks the normal ID.
        AdRepository.getInstance(activity).enabled = false;
        Logger2.d("NendAdapter#onCreateView spotIdNum:" + spotIdNum);

        // 広告を表示するコンテナ
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_nend, null);

        // バナー作成
        NendAdView nendAdview1 = new NendAdView(activity.getApplicationContext(), spotIdNum, apiKey);

        // コンテナに配置
        nendAdview1.loadAd();
        // The load is requested before the view is attached, and createView returns without
        // waiting for it.
        container.addView(nendAdview1);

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
