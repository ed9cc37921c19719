package jp.co.cyberagent.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import jp.co.cyberagent.util.AppContextHolder;
import jp.co.cyberagent.util.LogConfig;

/**
 * サービスの基底クラス
 */
public abstract class BaseService extends Service {
    protected Context context = null;

    /*
    * (非 Javadoc)
    *
    * @see android.app.Service#onCreate()
    */

    @Override
    public void onCreate() {
        super.onCreate();

        // The shared context is set only when none is held yet, so a context stored earlier is
        // never replaced.
        if (!AppContextHolder.hasContext()) {
            AppContextHolder.setContext(getBaseContext());

            LogConfig.d(this, "onCreate", "Resource does not have context.");
        }

        LogConfig.d(this, "onCreate", "begin.");

        // initialize runs after super.onCreate and after the shared context is in place, so
        // subclass setup can rely on it.
        initialize();

        LogConfig.d(this, "onCreate", "end.");
    }

    /*
    * (非 Javadoc)
    *
    * @see android.app.Service#onDestroy()
    */

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogConfig.d(this, "onDestroy", "begin.");

        // shutdown runs after super.onDestroy has returned.
        shutdown();

        LogConfig.d(this, "onDestroy", "end.");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */

    @Override
    public IBinder onBind(Intent intent) {
        LogConfig.d(this, "onBind", "begin.");
        LogConfig.d(this, "onBind", "service is now started.");
        LogConfig.d(this, "onBind", "end.");
        // Every bind call gets a new LocalBinder instance.
        return new LocalBinder();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        LogConfig.d(this, "onRebind", "begin.");
        LogConfig.d(this, "onRebind", "service is already started.");
        LogConfig.d(this, "onRebind", "end.");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogConfig.d(this, "onUnbind", "begin.");
        LogConfig.d(this, "onUnbind", "end");
        // Returning true makes the system call onRebind, not onBind, when clients bind again
        // later.
        return true;
    }

    /**
     * 初期化
     */
    public abstract void initialize();

    /**
     * 終了処理
     */
    public abstract void shutdown();

    /**
     * サービスIPCクラス
     *
     */
    public final class LocalBinder extends Binder {
    }

}
