/*
 * Filters messages by level before passing them to android.util.Log under a tag with the
 * "LogPush-" prefix. Two shared instances exist: user, for messages aimed at the app developer,
 * starting at Info, and lib, for the SDK's own messages, starting at None. Each level can be
 * changed at run time through the Lombok setter.
 */
package net.nortavan.logpush;

import android.util.Log;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Logger for SDK.
 */
public final class Logger {
  public static final Logger user = new Logger(LogLevel.Info);
  public static final Logger lib = new Logger(LogLevel.None); // only called by SDK
  static final String TAG_PREFIX = "LogPush-";
  /**
   * Lombok's setter throws on null, so shouldLog can always dereference it.
   */
  @Getter @Setter @NonNull private LogLevel level;

  private Logger(LogLevel level) {
    this.level = level;
  }

  private String getTag(final String tag) {
    return TAG_PREFIX + tag;
  }

  final void v(String tag, String msg) {
    if (shouldLog(LogLevel.Verbose)) {
      Log.v(getTag(tag), msg);
    }
  }

  final void v(String tag, String msg, Exception e) {
    if (shouldLog(LogLevel.Verbose)) {
      Log.v(getTag(tag), msg, e);
    }
  }

  final void d(String tag, String msg) {
    if (shouldLog(LogLevel.Debug)) {
      Log.d(getTag(tag), msg);
    }
  }

  final void d(String tag, String msg, Exception e) {
    if (shouldLog(LogLevel.Debug)) {
      Log.d(getTag(tag), msg, e);
    }
  }

  final void i(String tag, String msg) {
    if (shouldLog(LogLevel.Info)) {
      Log.i(getTag(tag), msg);
    }
  }

  final void i(String tag, String msg, Exception e) {
    if (shouldLog(LogLevel.Info)) {
      Log.i(getTag(tag), msg, e);
    }
  }

  final void w(String tag, String msg) {
    if (shouldLog(LogLevel.Warning)) {
      Log.w(getTag(tag), msg);
    }
  }

  final void w(String tag, String msg, Exception e) {
    if (shouldLog(LogLevel.Warning)) {
      Log.w(getTag(tag), msg, e);
    }
  }

  final void e(String tag, String msg) {
    if (shouldLog(LogLevel.Error)) {
      Log.e(getTag(tag), msg);
    }
  }

  final void e(String tag, String msg, Exception e) {
    if (shouldLog(LogLevel.Error)) {
      Log.e(getTag(tag), msg, e);
    }
  }

  final void e(String tag, Exception e) {
    // An empty message leaves the exception's stack trace as the only content.
    e(tag, "", e);
  }

  /**
   * Compares numeric ranks: with the logger at n = 2, messages with n of 2 or more are written and
   * n = 1 is dropped.
   */
  private boolean shouldLog(LogLevel messageLevel) {
    return level.getN() <= messageLevel.getN();
  }
}
