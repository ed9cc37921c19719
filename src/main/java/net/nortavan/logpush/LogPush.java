/*
 * Public API for the host app. The tag setters and deleteTag return the instance for chaining.
 * flush, getToken and onNewIntent cover sending, the current push token and passing on new
 * intents.
 */
package net.nortavan.logpush;

import android.content.Intent;

import java.util.Date;

/**
 * LogPush API used by the host app.
 */
public interface LogPush {
  LogPush setTag(String name, String value);

  LogPush setTag(String name, Date value);

  LogPush deleteTag(String name);

  LogPush flush();

  String getToken();

  void onNewIntent(Intent intent);
}
