/*
 * Buffers tag set and tag delete calls in memory until a real LogPush exists. Each call first asks
 * the Gettable for a forwarder and delegates to it when it is non-null; otherwise it records into
 * its own SetDeleteTags. moveDataTo replays the buffered tags and then the deletes onto a target
 * and empties the buffer. Before a forwarder exists, flush and onNewIntent only log, and getToken
 * returns null.
 */
package net.nortavan.logpush;

import android.content.Intent;

import java.util.Date;
import java.util.Map;

import lombok.NonNull;

/**
 * LogPush API Object that stores status on memory
 */
final class LogPushOnMemory extends LogPushBase {
  private static final String TAG = LogPushOnMemory.class.getSimpleName();
  private final SetDeleteTags setDeleteTags = new SetDeleteTags();
  /**
   * This is checked on every call rather than cached, so forwarding begins as soon as the supplier
   * returns an instance.
   */
  private final Gettable<LogPush> forwarderGettable;

  LogPushOnMemory(@NonNull Gettable<LogPush> forwarderGettable) {
    this.forwarderGettable = forwarderGettable;
  }

  @Override
  protected LogPush setVerifiedTag(String name, String value) {
    LogPush forwarder = forwarderGettable.get();
    if (forwarder != null)
      return forwarder.setTag(name, value);
    setDeleteTags.setTag(name, value);
    return this;
  }

  @Override
  protected LogPush setVerifiedTag(String name, Date value) {
    LogPush forwarder = forwarderGettable.get();
    if (forwarder != null)
      return forwarder.setTag(name, value);
    setDeleteTags.setTag(name, value);
    return this;
  }

  @Override
  protected LogPush deleteVerifiedTag(String name) {
    LogPush forwarder = forwarderGettable.get();
    if (forwarder != null)
      return forwarder.deleteTag(name);
    setDeleteTags.deleteTag(name);
    return this;
  }

  @Override
  public LogPush flush() {
    LogPush forwarder = forwarderGettable.get();
    if (forwarder != null)
      return forwarder.flush();
    Logger.user.i(TAG, "flush() is not effective until LogPush is initialized");
    return this;
  }

  @Override
  public String getToken() {
    return null;
  }

  @Override
  public void onNewIntent(Intent intent) {
    LogPush forwarder = forwarderGettable.get();
    if (forwarder != null) {
      forwarder.onNewIntent(intent);
      return;
    }
    Logger.user.w(TAG, "onNewIntent() was called before LogPush is initialized");
  }

  synchronized void moveDataTo(@NonNull LogPush logPush) {
    // The tags are replayed before the deletes, so the target receives them in the same
    // set-then-delete order that query() folds.
    copyTagsTo(logPush);
    copyDeleteTags(logPush);
    // Emptying the buffer means a second moveDataTo replays nothing.
    setDeleteTags.clear();
  }

  private void copyTagsTo(LogPush logPush) {
    for (Map.Entry<String, Object> tag: setDeleteTags.getTags().entrySet()) {
      if (tag.getValue() instanceof String) {
        logPush.setTag(tag.getKey(), (String) tag.getValue());
      } else if (tag.getValue() instanceof Date) {
        logPush.setTag(tag.getKey(), (Date) tag.getValue());
      } else {
        // Only the String and Date overloads of setVerifiedTag fill the buffer, so any other value
        // type means the buffer was altered elsewhere.
        throw new IllegalStateException("Should not reached: " + tag);
      }
    }
  }

  private void copyDeleteTags(LogPush logPush) {
    for (String deleteTag: setDeleteTags.getDeleteTags()) {
      logPush.deleteTag(deleteTag);
    }
  }
}
