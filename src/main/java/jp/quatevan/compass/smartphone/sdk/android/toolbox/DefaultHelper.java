/*
 * Adds context access to CallbackHelper. Each constructor passes the callback up and wraps the
 * given Context or Activity in a UseContextHelper, and getContext and getActivity delegate to it.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.app.Activity;
import android.content.Context;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.callbacks.HelperCallbacks;

/**
 * ヘルパークラスの元クラス
 */
public abstract class DefaultHelper<T extends HelperCallbacks.Callback>
        extends CallbackHelper<T> {

    private UseContextHelper useContextHelper;

    public DefaultHelper(Context context, T callback) {
        super(callback);
        useContextHelper = new UseContextHelper(context);
    }

    public DefaultHelper(Activity activity, T callback) {
        super(callback);
        // Because Activity is also a Context, an Activity argument selects this constructor as the
        // more specific overload.
        useContextHelper = new UseContextHelper(activity);
    }

    /**
     * コンテキストの取得
     *
     * @return コンテキスト
     */
    protected Context getContext() {
        return useContextHelper.getContext();
    }

    /**
     * Activityの取得
     *
     * @return Activityクラス
     */
    protected Activity getActivity() {
        return useContextHelper.getActivity();
    }
}
