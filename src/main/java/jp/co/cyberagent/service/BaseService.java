/*
 * Base for Android services that logs each lifecycle step and leaves setup and teardown to
 * subclasses. onCreate stores the service's base context in AppContextHolder when none is stored
 * yet, and then calls initialize; onDestroy calls shutdown. Each bind returns a new LocalBinder,
 * which declares no methods for clients.
 */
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

        // Only the first component to get here stores its context; later services leave the stored
        // one in place.
        if (!AppContextHolder.hasContext()) {
            AppContextHolder.setContext(getBaseContext());

            LogConfig.traceObject(this, "onCreate", "Resource does not have context.");
        }

        LogConfig.traceObject(this, "onCreate", "begin.");

        // Runs after the shared context is set, so initialize can rely on AppContextHolder having
        // one.
        initialize();

        LogConfig.traceObject(this, "onCreate", "end.");
    }

    /*
    * (非 Javadoc)
    *
    * @see android.app.Service#onDestroy()
    */

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogConfig.traceObject(this, "onDestroy", "begin.");

        // Runs after the superclass has handled onDestroy.
        shutdown();

        LogConfig.traceObject(this, "onDestroy", "end.");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */

    @Override
    public IBinder onBind(Intent intent) {
        LogConfig.traceObject(this, "onBind", "begin.");
        LogConfig.traceObject(this, "onBind", "service is now started.");
        LogConfig.traceObject(this, "onBind", "end.");
        // Each call builds a new binder instance.
        return new LocalBinder();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        LogConfig.traceObject(this, "onRebind", "begin.");
        LogConfig.traceObject(this, "onRebind", "service is already started.");
        LogConfig.traceObject(this, "onRebind", "end.");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogConfig.traceObject(this, "onUnbind", "begin.");
        LogConfig.traceObject(this, "onUnbind", "end");
        // Returning true asks the system to call onRebind rather than onBind when clients bind
        // again.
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
