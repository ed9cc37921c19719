/*
 * Holds one callback object and guards calls to it. callback drops the call with a warning when
 * the callback is null; otherwise it passes the method and parameters to onCallback. Here
 * onCallback only logs them at debug level, and subclasses override it to dispatch.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.util.Log;

import java.util.Arrays;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.CallbackMethodEnum;
import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.HelperCallbacks;

/**
 * コールバックのヘルパークラス
 */
public class CallbackHelper<T extends HelperCallbacks.Callback> {
    /**
     * タグ
     */
    private static String TAG = "CallbackHelper";
    /**
     * コールバック
     */
    private T callback;

    /**
     * コンストラクタ
     */
    public CallbackHelper(T callback) {
        this.callback = callback;
    }

    /**
     * コールバックをする。
     * <p/>
     * コールする際にコールバックがnullな場合は何もしない。
     * </p>
     *
     * @param method 実行するメソッド
     * @param params コールバックで使用するパラメーター
     */
    protected final void callback(CallbackMethodEnum method, Object... params) {
        if (callback == null) {
            Log.w(TAG, "Callback is null. (method=" + method + ")");
            return;
        }

        onCallback(callback, method, params);
    }

    /**
     * 実際にコールバックを呼び出す
     *
     * @param callback コールバック
     * @param method   メソッド
     * @param params   パラメーター
     */
    protected void onCallback(T callback, CallbackMethodEnum method, Object... params) {
        // Parameters are printed with Arrays.toString, so an empty params array is logged as [].
        Log.d(TAG, method + " = " + Arrays.toString(params));
    }
}
