package net.nortavan.logpush;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
  private static final String TAG = JsonUtil.class.getSimpleName();

  private JsonUtil() {}

  /**
   * Append "applicationId", "secretKey", "environment", "platform" to json object.
   * @param json A json object to append
   * @param settings A settings to determine what value to append such as applicationId and secretKey
   * @return A json object what json, applicationId, secretKey, environment, and platform have
   */
  static JSONObject append(@NonNull JSONObject json, @NonNull Settings settings) throws JSONException {
    // Resolved before any put, so an unexpected environment throws before the json is modified.
    String environmentString = getEnvironmentString(settings.getEnvironment());
    json.put("applicationId", settings.getApplicationId());
    json.put("secretKey", settings.getSecretKey());
    json.put("environment", environmentString);
    json.put("platform", "Android");
    // The same object passed in is modified and returned.
    return json;
  }

  private static String getEnvironmentString(LPEnvironment environment) throws JSONException {
    switch (environment) {
      case Development: return "development";
      case Production: return "production";
    }
    // Reached only for an enum constant the switch does not list; a null environment throws
    // NullPointerException at the switch instead.
    throw new JSONException("Unexpected environment: " + environment);
  }
}
