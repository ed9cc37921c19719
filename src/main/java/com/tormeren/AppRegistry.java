/*
 * Process-wide registry that every slot shares. It holds the app id that SlotController reads when
 * it builds its client id, the application context used to start redirect activities, a stored
 * pending task, and the default sound setting that startLoading applies. Every reader and writer
 * synchronizes on the single instance, so slots on different threads see the same values. init
 * must run before startRedirect can open anything, because init is what sets the context.
 */
package com.tormeren;

import android.content.Context;
import android.content.Intent;

/**
 * Process-wide SDK state: app config, pending redirect task and the app-wide sound setting.
 */
final class AppRegistry {
    static final class App {
        String id = "";
    }

    static final class Config {
        final App app = new App();
    }

    private static final AppRegistry instance = new AppRegistry();

    final Config config = new Config();
    private ViewRunnable pendingTask;
    private boolean soundOn = true;
    private Context context;

    static AppRegistry getInstance() {
        return instance;
    }

    synchronized void init(Context context, String appId) {
        // Keeps the application context rather than the caller's, so no activity is held by this
        // long-lived singleton.
        this.context = context.getApplicationContext();
        config.app.id = appId;
    }

    synchronized void setPendingTask(ViewRunnable task) {
        pendingTask = task;
    }

    synchronized ViewRunnable getPendingTask() {
        return pendingTask;
    }

    /** Opens the redirect intent from the application context. */
    synchronized void startRedirect(String slotId, Intent intent) {
        // Before init the context is null, and the redirect is dropped without notice.
        if (context != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    synchronized boolean isSoundOn() {
        return soundOn;
    }

    synchronized void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }
}
