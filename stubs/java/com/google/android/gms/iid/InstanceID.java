// Stand-in for the Instance ID push-token provider of Google Play services, outside code:
// no served package carries it; hands out one generated token per sender id, kept in prefs.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
  private final SharedPreferences prefs;

  private InstanceID(Context context) {
    prefs = context.getSharedPreferences("instance_id_stand_in", Context.MODE_PRIVATE);
  }

  public static InstanceID getInstance(Context context) {
    return new InstanceID(context.getApplicationContext());
  }

  /**
   * Makes a random token per entity|scope locally; Play services fetches one from Google's servers
   * instead.
   */
  public String getToken(String authorizedEntity, String scope) throws IOException {
    String key = authorizedEntity + "|" + scope;
    String token = prefs.getString(key, null);
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString(key, token).apply();
    }
    return token;
  }
}
