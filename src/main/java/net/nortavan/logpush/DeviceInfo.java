package net.nortavan.logpush;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the OS release, device model, default locale's language code and default time-zone ID
 * fresh on each call. LogPushBase.setDeviceTags sends these four values as tags.
 */
final class DeviceInfo {
  private DeviceInfo() {}

  static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  static String getDeviceName() {
    return Build.MODEL;
  }

  static String getOsLanguage() {
    return Locale.getDefault().getLanguage();
  }

  static String getOsTimeZone() {
    return TimeZone.getDefault().getID();
  }
}
