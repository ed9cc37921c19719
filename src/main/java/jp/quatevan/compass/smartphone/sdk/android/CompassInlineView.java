/*
 * Inline ad WebView that sizes itself from an ad response and can reload on a timer. When the ad
 * HTML is built, onHtmlCreated first schedules the rotation from the response's rotation seconds,
 * then computes the layout size from the response width and height, the screen density and any
 * scaling factor. When the page finishes, it reports load success, becomes visible and then
 * reports show. The rotation runnable is built in initializeDefault, posted by kickRotation and
 * removed in destroy, all on the handler from getCompassWebViewHandler.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * インライン広告の表示Viewです
 */
final class CompassInlineView extends CompassWebView<CompassInternalInlineViewCallBack> {

    /**
     * Built in initializeDefault. It is posted with a delay by kickRotation and removed in
     * destroy, so all three must refer to the same instance.
     */
    private Runnable runnableRotation;

    public CompassInlineView(Context context) {
        super(context);
    }

    public CompassInlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassInlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompassInlineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @deprecated Use {@link android.webkit.WebView#WebView(Context, AttributeSet, int, int)} instead.
     */
    @Deprecated
    public CompassInlineView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Builds the runnable that kickRotation posts and destroy cancels, so it has to run before
     * either of them.
     */
    @Override
    protected final void initializeDefault() {

        // WebView のデフォルトの背景は透過となっているが、ハードウェアyアクセラレーション下で
        // そのままリサイズするとミシン目ラインが入り一瞬ゴミみたいに見えてしまうため、背景色を固定する。
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

        runnableRotation = new Runnable() {
            @Override
            public void run() {
                // ローテーションによる再読み込みをハンドラへ通知する
                getCompassWebViewHandler().sendEmptyMessage(1);
            }
        };
    }

    @Override
    public final void destroy() {
        // Cancels a pending rotation first, so no reload message is sent to the handler after this
        // view has been destroyed.
        getCompassWebViewHandler().removeCallbacks(runnableRotation);
        super.destroy();
    }

    /**
     * Converts the dp size from CompassUtil.calcCompassAdSize into pixels. A value of 1 marks a
     * missing width or height and stays 1 px instead of being scaled. For example, 320x50 dp at
     * density 2.0 gives 640x100 px. With a scaling factor of 1.2, the height becomes 120 and the
     * initial scale becomes (int)(2.0*120) = 240. This always returns true.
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

        // viewSize に基づき ViewGroup に対するLayoutParameterの更新
        getLayoutParams().width = viewSize.x;
        getLayoutParams().height = viewSize.y;
        requestLayout();

        return true;
    }

    @Override
    protected final void onPageFinish(String url) {

        // 読み込み完了とリサイズ完了のコールバック通知
        callback(CallbackMethod.LOAD_SUCCESS);

        // The view becomes visible between LOAD_SUCCESS and SHOW, so a SHOW handler sees it on
        // screen.
        setVisibility(View.VISIBLE);

        callback(CallbackMethod.SHOW);
    }

    /**
     * Rotation is scheduled before sizing, so the timer starts for every built ad, including ones
     * whose size does not change.
     */
    @Override
    protected final void onHtmlCreated(Bundle res) {

        // Rotation設定があれば、ここで開始する
        kickRotation(res);

        onCheckViewSize(res, getDensity());
    }

    /**
     * The rotation value is a whole number of seconds. For example, "30" posts the runnable after
     * 30000 ms. A missing or empty value, "0" or any non-integer such as "1.5" schedules nothing.
     */
    private void kickRotation(Bundle res) {

        String rotation = res.getString(CompassUtil.COMPASS_RESPONSE_KEY_ROTATION);
        if (TextUtils.isEmpty(rotation)) {
            return;
        }

        try {
            Long time = Long.valueOf(rotation);
            if (time != 0) {
                getCompassWebViewHandler().postDelayed(runnableRotation, time * 1000);
            }
        } catch (NumberFormatException e) {

            // rotation が数値でない場合はローテーションを行わない
        }
    }

    /**
     * This is the value that CompassUtil.isEqualDisplay compares with the response's display key.
     */
    @Override
    protected final String getDisplayType() {
        return CompassUtil.COMPASS_RESPONSE_DISPLAY_INLINE;
    }
}
