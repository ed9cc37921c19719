/*
 * Holds the process-wide LogPush. Before initialize, getLogPush returns a LogPushOnMemory that
 * buffers tags. initialize builds the settings-backed instance once, starts it and moves the
 * buffered tags into it. Both public methods synchronize on the class.
 */
package net.nortavan.logpush;

import android.content.Intent;

import lombok.NonNull;

public final class LogPushManager {
  private static final String TAG = LogPushManager.class.getSimpleName();
  private static LogPushWithSettings logPushWithSettings;
  /**
   * The Gettable reads the static field on each call, so once initialize sets it, the memory
   * instance forwards every later call to the real one.
   */
  private static final LogPushOnMemory tmpLogPush = new LogPushOnMemory(new Gettable<LogPush>() {
    @Override
    public LogPush get() {
      return logPushWithSettings;
    }
  });

  public synchronized static LogPush getLogPush() {
    return logPushWithSettings != null ? logPushWithSettings : tmpLogPush;
  }

  /**
   * Initialize logpush library
   * @param params A parameters to customize behavior
   * @return A singleton instance of LogPush
   */
  public synchronized static LogPush initialize(@NonNull LogPushParams params) {
    params.getActivity().getApplicationContext();
    Intent intent = params.getActivity().getIntent();
    if (logPushWithSettings == null) {
      Logger.lib.v(TAG, "initialize started");
      logPushWithSettings = new LogPushWithSettings(new Settings(params));
      logPushWithSettings.start();

      // Copy values of LogPushOnMemory to LogPushWithSettings
      tmpLogPush.moveDataTo(logPushWithSettings);
    } else {
      Logger.user.d(TAG, "Already initialized. initialization skipped");
    }
    // These steps run on every initialize call, including repeated ones, so each call updates the
    // handler and processes its activity's intent.
    logPushWithSettings.setCustomFieldHandler(params.getCustomFieldHandler());
    logPushWithSettings.handleMessageInIntent(intent);
    if (params.isSetDeviceTag()) {
      logPushWithSettings.setDeviceTags();
    }
    return logPushWithSettings;
  }
}
