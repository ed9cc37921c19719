/*
 * Base AsyncTask that turns exceptions from its hooks into a callback instead of a crash.
 * onPreExecute, the background step and onPostExecute are final, and they run the subclass hooks
 * preExecute and doInBackground(Params) inside try blocks. A caught Throwable is stored in a
 * field, which makes the background hook be skipped. On completion the task routes to onException
 * or onPostExecute, then calls onFinally. Context and callback are held only through weak
 * references, so a callback that has been collected gets a warning log instead of a call.
 */
package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * AsyncTaskの基本クラス
 * <p>
 * ・Runtime例外をキャッチできるようにする。
 * ・コール可能な状態を設定。
 * ・Contextを保持できる。
 * </p>
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static String TAG = "BaseAsyncTask";  //ログ用

    private WeakReference<Callback<Result>> callbackReference;
    private WeakReference<Context> contextReference;

    private Throwable throwable;
    private Result result;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param callback コールバック
     */
    public BaseAsyncTask(Context context, Callback<Result> callback) {
        // The context reference is always created, even for a null context, so getContext never
        // dereferences a null field and simply returns null.
        contextReference = new WeakReference<>(context);
        if (callback != null) {
            // A null callback is kept as a null reference, which getCallback reports as never set
            // rather than as collected.
            callbackReference = new WeakReference<>(callback);
        } else {
            callbackReference = null;
        }
    }

    @Override
    protected final void onPreExecute() {
        try {
            preExecute();
        } catch (Throwable throwable) {
            readyThrowable(throwable);
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            if (isNotThrowable()) {
                // Only the first parameter is used. Executing with no parameters throws
                // ArrayIndexOutOfBoundsException here, which is caught and reported through
                // onException.
                return doInBackground(params[0]);
            }
        } catch (Throwable throwable) {
            readyThrowable(throwable);
        }
        // Null is returned both after an error and when preExecute already failed. onPostExecute
        // tells these apart from a genuine null result by the stored throwable.
        return null;
    }

    @Override
    protected final void onPostExecute(Result b) {
        if (isNotThrowable()) {
            postExecute(b);
        } else {
            throwableExecute();
        }
        // onFinally runs after either branch.
        finallyExecute();
    }

    protected final void callback(CallbackMethod callbackMethod) {
        Callback<Result> callback = getCallback();
        if (callback != null) {
            onCallback(callback, callbackMethod);
        } else {
            Log.w(TAG, "Callback can't call. (method = " + callbackMethod + ")");
        }
    }

    private void onCallback(Callback<Result> callback, CallbackMethod method) {
        switch (method) {
            case EXCEPTION:
                callback.onException(throwable);
                break;
            case POST_EXECUTE:
                callback.onPostExecute(result);
                break;
            case FINALLY:
                callback.onFinally();
                break;
        }
    }

    /**
     * コンテキストを取得する。
     *
     * @return コンテキスト
     */
    protected final Context getContext() {
        Context context = contextReference.get();
        if (context == null) {
            Log.w(TAG, "Context is null.");
        }
        return context;
    }

    protected final Callback<Result> getCallback() {
        if (callbackReference == null) {
            Log.w(TAG, "Callback is not set at initialization.");
            return null;
        }

        Callback<Result> callback = callbackReference.get();
        if (callback == null) {
            Log.w(TAG, "Callback is null.");
        }

        return callback;
    }

    private boolean isNotThrowable() {
        return throwable == null;
    }

    private void throwableExecute() {
        callback(CallbackMethod.EXCEPTION);
    }

    private void readyThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }

        this.throwable = throwable;
    }

    private void postExecute(Result b) {
        // The result is kept in a field because onCallback reads it from there rather than taking
        // it as an argument.
        result = b;
        callback(CallbackMethod.POST_EXECUTE);
    }

    private void finallyExecute() {
        callback(CallbackMethod.FINALLY);
    }

    protected void preExecute() throws Throwable {
    }

    protected abstract Result doInBackground(Params param) throws Throwable;

    /**
     * コールバックメソッド
     */
    public enum CallbackMethod {
        /**
         * 例外処理。
         */
        EXCEPTION,
        /**
         * 実行後メソッド。
         */
        POST_EXECUTE,
        /**
         * 全行程終了後メソッド。
         */
        FINALLY
    }

    /**
     * コールバックインタフェース
     */
    public interface Callback<Result> {
        void onException(Throwable t);

        void onPostExecute(Result b);

        void onFinally();
    }
}
