/*
 * Interstitial ad WebView that sizes itself from the ad response, as the inline view does. It also
 * stores the pixel size with setViewSize, and the fragment reads that size to open or restore its
 * popup. When the page finishes it reports load success and becomes visible; showing is left to
 * CompassInterstitialFragment. It has no rotation, and the only method its onCallbackDefault maps
 * is DISMISS, which goes to onDismiss.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * インタースティシャル広告の表示Viewです
 */
final class CompassInterstitialView extends CompassWebView<CompassInternalInterstitialViewCallBack> {

    public CompassInterstitialView(Context context) {
        super(context);
    }

    public CompassInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassInterstitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompassInterstitialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     *
     * @deprecated Use {@link android.webkit.WebView#WebView(Context, AttributeSet, int, int)} instead.
     */
    @Deprecated
    public CompassInterstitialView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Only the background is set here, because this view has no rotation runnable.
     */
    @Override
    protected final void initializeDefault() {

        // WebView のデフォルトの背景は透過となっているが、ハードウェアアクセラレーション下で
        // そのままリサイズするとミシン目ラインが入り一瞬ゴミみたいに見えてしまうため、背景色を固定する。
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    /**
     * Example: 300x250 dp at density 3.0 gives 900x750 px. With a scaling factor of 1.5, the
     * height becomes 1125 and the initial scale becomes (int)(3.0*150) = 450. A missing width or
     * height stays at 1 px. This always returns true.
     */
    @Override
    protected final boolean onCheckViewSize(Bundle res, float density) {

        Activity activity = getActivity();
        Point adSize = CompassUtil.calcCompassAdSize(activity, res, density);

        final Point viewSize = new Point();
        viewSize.x = (adSize.x == 1) ?
                1 : (int) ((float) adSize.x * density);
        viewSize.y = (adSize.y == 1) ?
                1 :
                (int) ((float) adSize.y * density);

        // scalableが1の時には拡大・縮小の影響を考慮して scalingFactor の値が返ってくるのでそれを反映する
        if (getScalingFactor() != 0) {
            viewSize.y = (int) ((float) viewSize.y * getScalingFactor());
            setInitialScale((int) (density * (100.0f * getScalingFactor())));
        }
        // The fragment sizes the popup from getViewSize, so the size, scaled or not, is stored.
        setViewSize(viewSize);

        // viewSize に基づき ViewGroup に対するLayoutParameterの更新
        getLayoutParams().width = viewSize.x;
        getLayoutParams().height = viewSize.y;
        requestLayout();

        return true;
    }

    @Override
    protected final void onPageFinish(String url) {

        // SHOW is not sent here, because the fragment's show opens the popup and reports onShow
        // itself.
        callback(CallbackMethod.LOAD_SUCCESS);
        setVisibility(View.VISIBLE);

    }

    @Override
    protected final void onCallbackDefault(CompassInternalInterstitialViewCallBack callback, CallbackMethod method, CompassError... args) {
        // DISMISS is the only case; every other method falls through without calling the callback.
        switch (method) {
            case DISMISS:
                callback.onDismiss(getId());
                break;
        }
    }

    @Override
    protected final void onHtmlCreated(Bundle res) {

        // Unlike the inline view, nothing is scheduled before sizing.
        onCheckViewSize(res, getDensity());
    }

    @Override
    protected final String getDisplayType() {
        // This is the value that CompassUtil.isEqualDisplay compares with the response's display
        // key.
        return CompassUtil.COMPASS_RESPONSE_DISPLAY_INTERSTITIAL;
    }
}
