/*
 * Parses a push payload: the JSON string under the "logpush" extra becomes an immutable message
 * holding the text, the push token, the launch URL and an optional custom_field object. Each
 * missing or malformed piece is logged, and failures yield null rather than an exception. Only
 * push_token is required.
 */
package net.nortavan.logpush;

import android.content.Intent;
import android.os.Bundle;

import lombok.Value;

import org.json.JSONException;
import org.json.JSONObject;

@Value
class LPMessage {
  private static final String TAG = LPMessage.class.getSimpleName();
  private final String message;
  private final String pushToken;
  private final String launchUrl;
  private final JSONObject customField;

  static LPMessage parse(Bundle extras) {
    if (extras == null) {
      Logger.lib.v(TAG, "parse() bundle is null");
      return null;
    }
    String logpush = extras.getString("logpush");
    if (logpush == null) {
      Logger.lib.v(TAG, "parse() logpush is null");
      return null;
    }
    try {
      JSONObject json = new JSONObject(logpush);
      // getString returns the given default, here null, when a key is missing or not convertible,
      // so message and launchUrl may be null.
      String pushToken = getString(json, "push_token", null);
      String message = getString(json, "message", null);
      String launchUrl = getString(json, "launch_url", null);

      JSONObject customField = null;
      // custom_field has its own try block, so an absent or non-object value leaves it null
      // without rejecting the message.
      try {
        customField = json.getJSONObject("custom_field");
      } catch (JSONException e) {
        Logger.lib.v(TAG, "Failed to parse custom_field: " + json.toString());
      }
      // A payload without push_token falls through to return null even when its JSON is valid.
      if (pushToken != null) {
        LPMessage ret = new LPMessage(message, pushToken, launchUrl, customField);
        Logger.lib.v(TAG, "parsed: " + ret);
        return ret;
      }
    } catch (JSONException e) {
      Logger.lib.i(TAG, "logpush key has an invalid JSON: " + logpush, e);
      e.printStackTrace();
    }
    return null;
  }

  static LPMessage parse(Intent intent) {
    if (intent == null) {
      Logger.lib.v(TAG, "parse() intent is null");
      return null;
    }
    return parse(intent.getExtras());
  }

  private static String getString(JSONObject json, String key, String defaultValue) {
    try {
      return json.getString(key);
    } catch (JSONException e) {
      Logger.lib.d(TAG, "Failed to get " + key + ": " + json);
      return defaultValue;
    }
  }
}
