/*
 * Wraps an ad view, built by an injected AdAdapter, in a borderless dialog with no title, and uses
 * that dialog as an interstitial. setAdAdapter must be called before setupInterstitial, which
 * builds the view and the dialog; showInterstitial only displays the dialog that already exists.
 * The close button puts a freshly created ad view in place before dismissing, so the next showing
 * has a new view. The other button dismisses the dialog and opens the subscription purchase
 * screen, and it is hidden for subscribed users. Lifecycle calls are passed straight to the
 * AdAdapter.
 */
package jp.co.gartavia.comic.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.util.Logger2;

/**
 * AdGeneration Interstitial Ad
 */
public final class AdGenerationInterstitialAdapter implements InterstitialAdapter {
    /**
     * Creates the ad views and receives lifecycle calls. It is null until setAdAdapter runs, so
     * setupInterstitial or any lifecycle method called earlier throws NullPointerException.
     */
    AdAdapter adAdapter;
    View adView;
    /**
     * The ad id and callback are kept so the close button can rebuild the view with the same
     * arguments used at setup.
     */
    String adId;
    AdCallback adListener;
    Dialog dialog;

    public final void setAdAdapter(final AdAdapter adAdapter) {
        Logger2.v("+ setAdAdapter(" + adAdapter + ")");
        this.adAdapter = adAdapter;
    }

    @Override
    public View createView(final Activity activity, String adId, final AdCallback callback) {
        // Supplies no view itself; the view comes from adAdapter inside setupInterstitial.
        return null;
    }

    @Override
    public final void setupInterstitial(final Activity activity, final String adId, final boolean isLandscape, final AdCallback callback) {
        Logger2.i("AdGenerationInterstitialAdapter#onSetupInterstitial");
        adView = adAdapter.createView(activity, adId, callback);
        // With no view, no dialog is built and dialog keeps whatever it held before, so
        // showInterstitial then shows an earlier dialog or nothing.
        if (adView == null) {
            return;
        }
        this.adId = adId;
        this.adListener = callback;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own content visible around
        // the ad.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.dialog_ad_interstitial_with_interstitial);
        // 外側をタッチしても閉じないようにする
        dialog.setCanceledOnTouchOutside(false);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container_ad);
        container.addView(adView);
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // 広告ビューを作り直してからダイアログを閉じる
                    ViewGroup adContainer = (ViewGroup) dialog.findViewById(R.id.container_ad);
                    // The old view is detached and a new one created with the stored id and
                    // listener, so the dialog holds a fresh ad the next time it is shown; if
                    // creation fails the container stays empty.
                    adContainer.removeView(adView);
                    adView = null;
                    adView = adAdapter.createView(activity, AdGenerationInterstitialAdapter.this.adId, adListener);
                    if (adView != null) {
                        adContainer.addView(adView);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_cm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The purchase screen opens whether or not a dialog existed to dismiss.
                PurchaseSubscriptionsActivity.launch(activity);
            }
        });
        // Subscription is checked only here, so a change after setup is not reflected until
        // setupInterstitial runs again.
        if (SubscriptionChecker.isSubscribed(activity)) {
            dialog.findViewById(R.id.btn_cm).setVisibility(View.GONE);
        }
    }

    @Override
    public final void showInterstitial(final Activity activity, final boolean isOnCreate) {
        Logger2.i("AdGenerationInterstitialAdapter#showInterstitial");
        // Does nothing when setup built no dialog; the isShowing check avoids showing an already
        // visible dialog a second time.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public final void onCreate2() {
        // Each lifecycle method below only forwards to the same-named method on adAdapter.
        adAdapter.onCreate2();
    }

    @Override
    public final void onStart3() {
        adAdapter.onStart3();
    }

    @Override
    public final void onResume4() {
        adAdapter.onResume4();
    }

    @Override
    public final void onPause3() {
        adAdapter.onPause3();
    }

    @Override
    public final void onStop2() {
        adAdapter.onStop2();
    }

    @Override
    public final void onDestroy3() {
        adAdapter.onDestroy3();
    }

    @Override
    public final void setFormat(AdTypes.AdFormat format) { }

    @Override
    public final void load(Context context, int adKindCode, int adnetType, String adId) { }
}
