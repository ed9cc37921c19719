/*
 * Base fragment that owns a generic ad web view and relays its load and show events. A subclass
 * hands its view to setCompassWebView. That method registers the fragment itself as the view's
 * callback, passes in the location, the host activity and the spot ID from the fragment arguments,
 * and only then makes the first API call. Each event method tells the optional forwarder first,
 * then the host activity if it implements CompassCallback.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.FragmentUtil;

/**
 * Compass 広告ビューを保持する Fragment の基本クラスです.
 */
public abstract class CompassFragment<T extends CompassInternalCallback> extends Fragment implements CompassCallback {

    /**
     * Arguments key for the spot ID; the arguments must hold it before setCompassWebView runs.
     */
    static final String ARGUMENT_KEY_SPOT_ID = "argument_key_spot_id";

    private CompassWebView<T> compassWebView;

    private CompassAdListenerForwarder forwarder;

    public void setForwarder(final CompassAdListenerForwarder forwarder) {
        this.forwarder = forwarder;
    }

    protected CompassWebView<T> getCompassWebView() {
        return compassWebView;
    }

    /**
     * ビューを保持し、コールバック・位置情報・広告枠IDを設定して最初の Compass API をコールします.
     */
    @SuppressWarnings("unchecked")
    protected void setCompassWebView(final CompassWebView<T> webView, final Location location) {
        compassWebView = webView;
        // The cast is unchecked because of erasure, so a subclass that does not implement T is not
        // caught here but only where the view uses the callback.
        webView.setCallback((T) this);
        webView.setLocation(location);
        // getActivity() is null until the fragment is attached, so this must be called while
        // attached.
        webView.setActivity(getActivity());
        webView.setSpotID(FragmentUtil.getStringFromArguments(this, ARGUMENT_KEY_SPOT_ID));
        webView.callCompassAPI(true);
    }

    /**
     * アプリのコールバック（{@link CompassCallback} を実装したホスト Activity）を返します.
     */
    protected CompassCallback getCompassCallback() {
        final Activity activity = getActivity();
        // Null when the host activity does not implement CompassCallback or the fragment is
        // detached; every event method checks for it.
        return activity instanceof CompassCallback ? (CompassCallback) activity : null;
    }

    @Override
    public void onLoadSuccess(final int id) {
        if (forwarder != null) {
            forwarder.onLoadSuccess();
        }
        final CompassCallback callback = getCompassCallback();
        if (callback != null) {
            callback.onLoadSuccess(id);
        }
    }

    @Override
    public void onLoadFailure(final int id, final CompassError.Code code, final Throwable throwable) {
        if (forwarder != null) {
            forwarder.onLoadFailure(code, throwable);
        }
        final CompassCallback callback = getCompassCallback();
        if (callback != null) {
            callback.onLoadFailure(id, code, throwable);
        }
    }

    @Override
    public void onShow(final int id) {
        if (forwarder != null) {
            forwarder.onShow();
        }
        final CompassCallback callback = getCompassCallback();
        if (callback != null) {
            callback.onShow(id);
        }
    }
}
