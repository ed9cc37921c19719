/*
 * Checks tag names, and string values, with TagValidator before passing them to the abstract
 * setVerified and deleteVerified methods. Invalid input is logged to the user log and the instance
 * is returned unchanged, so a chain of calls never throws. setDeviceTags sends four device tags
 * through the same checked path.
 */
package net.nortavan.logpush;

import java.util.Date;

/**
 * Validates tag names and values before handing them to the implementation.
 */
abstract class LogPushBase implements LogPush {
  private static final String TAG = LogPushBase.class.getSimpleName();

  protected abstract LogPush setVerifiedTag(String name, String value);

  protected abstract LogPush setVerifiedTag(String name, Date value);

  protected abstract LogPush deleteVerifiedTag(String name);

  @Override
  public LogPush setTag(String name, String value) {
    // Both are validated before either is used. The name's result is unwrapped first, so when both
    // are invalid only the name's error is logged.
    ValidateResult nameResult = TagValidator.validateName(name);
    ValidateResult valueResult = TagValidator.validateValue(value);
    try {
      return setVerifiedTag(nameResult.getStringOrThrowException(), valueResult.getStringOrThrowException());
    } catch (IllegalArgumentException e) {
      Logger.user.e(TAG, e.getMessage());
      return this;
    }
  }

  @Override
  public LogPush setTag(String name, Date value) {
    ValidateResult nameResult = TagValidator.validateName(name);
    if (nameResult.isFatal()) {
      Logger.user.e(TAG, nameResult.getFatal());
      return this;
    }
    return setVerifiedTag(nameResult.getString(), value);
  }

  @Override
  public LogPush deleteTag(String name) {
    ValidateResult nameResult = TagValidator.validateName(name);
    if (nameResult.isFatal()) {
      Logger.user.e(TAG, nameResult.getFatal());
      return this;
    }
    return deleteVerifiedTag(nameResult.getString());
  }

  /**
   * Goes through setTag, so a device value that fails validation is logged and skipped without
   * stopping the other three.
   */
  final void setDeviceTags() {
    setTag("osVersion", DeviceInfo.getOsVersion());
    setTag("deviceName", DeviceInfo.getDeviceName());
    setTag("osLanguage", DeviceInfo.getOsLanguage());
    setTag("osTimezone", DeviceInfo.getOsTimeZone());
  }
}
