// Stand-in for the Instance ID token-refresh service of Google Play services, outside code:
// no served package carries it; the system never calls onTokenRefresh here.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
  public void onTokenRefresh() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
