/*
 * Wraps the app-private SharedPreferences file the SDK uses and names the keys kept there, such as
 * the token, IDs, environment and timestamps. Writes use apply(), so later reads through this
 * object see them at once while the disk write happens asynchronously. Enums are stored by their
 * constant name.
 */
package net.nortavan.logpush;

import android.content.Context;
import android.content.SharedPreferences;

final class Preferences {
  public static final String NAME = "LogPushSDK";
  public static final String APP_LAST_MODIFIED = "appLastModified";
  public static final String TOKEN_KEY = "token";
  public static final String TOKEN_SAVED_AT = "tokenSavedAt";
  public static final String APPLICATION_ID_KEY = "applicationId";
  public static final String SENDER_ID_KEY = "senderId";
  public static final String ENVIRONMENT_ID_KEY = "environment";
  public static final String FEATURE_LAST_SENT_KEY = "featureLastSent";
  private static final String TAG = "Preferences";
  private final SharedPreferences pref;

  Preferences(Context ctx) {
    pref = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  final String getString(String key) {
    // Returns null for an absent key.
    return pref.getString(key, null);
  }

  final void putString(String key, String value) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, value);
    editor.apply();
  }

  final long getLong(String key, long defValue) {
    return pref.getLong(key, defValue);
  }

  final void putLong(String key, long value) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  final void remove(String key) {
    SharedPreferences.Editor editor = pref.edit();
    editor.remove(key);
    editor.apply();
  }

  final <T extends Enum<T>> void putEnum(String key, T value) {
    // Storage by name() means that renaming an enum constant makes getEnum return null for values
    // saved under the old name.
    putString(key, value.name());
  }

  final <T extends Enum<T>> T getEnum(String key, Class<T> enumClass) {
    String value = getString(key);
    if (value == null) return null;
    try {
      // An unknown name throws IllegalArgumentException, which is caught below so that a stale
      // value yields null instead of a crash.
      return Enum.valueOf(enumClass, value);
    } catch (RuntimeException e) {
      Logger.lib.e(TAG, e);
      return null;
    }
  }
}
