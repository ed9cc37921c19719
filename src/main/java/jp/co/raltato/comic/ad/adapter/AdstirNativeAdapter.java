/*
 * Shows an adstir native ad: init keeps a spot ID, and createView inflates an item layout, starts
 * an asynchronous ad request and returns the container built by the base class right away. When
 * the listener receives an ad, it reports success to the AdCallback and, on the UI thread, adds
 * the item view to nativeAdContainer and fills it with icon, title and description. On failure it
 * reports false. setOptions must run before createView for its frameId to take effect.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad_stir.nativead.AdstirNativeAd;
import com.ad_stir.nativead.AdstirNativeAdListener;
import com.ad_stir.nativead.AdstirNativeAdResponse;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class AdstirNativeAdapter extends SkeletalNativeAdAdapter {

    /** アドステアネイティブ広告 */
    private AdstirNativeAd nativeAd;

    /** アドステア用スポットID */
    private String spotId;

    /** adstir用アダプタ独自情報 */
    private JSONObject options = null;

    @Override
    public void init(Activity activity, String spotId) {
        Logger2.d("AdstirNativeAdapter init spotId:" + spotId);
        this.spotId = spotId;
    }

    @Override
    public View createView(final Activity activity, String spotIdString, final AdCallback callback) {
        // ネイティブ広告のコンテナ
        final View view = LayoutInflater.from(activity).inflate(R.layout.ad_native_view, null);

        // adstir用アダプタ独自情報の frameId を取り出し
        int frame_id = 0;
        if (options != null) {
            try {
                // A missing or non-integer frameId is caught and printed, leaving 0; {"frameId":2}
                // yields 2.
                frame_id = options.getInt("frameId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger2.d("AdstirNativeAdapter frame_id:" + frame_id);

        nativeAd = new AdstirNativeAd(activity, spotIdString, frame_id);
        nativeAd.setSponsoredText("PR");
        nativeAd.setListener(new AdstirNativeAdListener() {

            @Override
            public void onReceive(final AdstirNativeAdResponse ad) {
                if (callback != null) {
                    callback.onAdLoadResult(true);
                }
                // runOnUiThread runs the block at once when already on the UI thread and queues it
                // otherwise, so impression() below may fire before the fields are filled.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdContainer.addView(view);
                        // 受け取った広告情報からそれぞれviewに値をセットしていく
                        ad.bindIconToImageView(activity, (ImageView) view.findViewById(R.id.adg_nativead_view_icon));
                        TextView txtTitle = (TextView) view.findViewById(R.id.adg_nativead_view_title);
                        txtTitle.setText(ad.getTitle());
                        TextView txtDec = (TextView) view.findViewById(R.id.adg_nativead_view_dec);
                        txtDec.setText(ad.getDescription());
                    }
                });

                ad.impression();
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onAdLoadResult(false);
                }
                Logger2.d("Failed to receive an ad. code");
            }
        });

        // getAd starts the request after the listener is attached, so its result goes to the
        // listener above.
        nativeAd.getAd();

        return createContainer(activity);
    }

    @Override
    public void setOptions(JSONObject options) {
        this.options = options;
    }
}
