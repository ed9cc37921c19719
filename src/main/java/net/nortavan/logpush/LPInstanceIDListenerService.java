/*
 * When the instance ID token is refreshed, logs the push token currently stored in TokenStore and
 * then clears it.
 */
package net.nortavan.logpush;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LPInstanceIDListenerService extends InstanceIDListenerService {
  private static final String TAG = LPInstanceIDListenerService.class.getSimpleName();

  /**
   * Clear stored token.
   */
  @Override
  public void onTokenRefresh() {
    TokenStore tokenStore = new TokenStore(this);
    Logger.lib.i(TAG, "Token will be cleared. Current token: " + tokenStore.loadToken());
    tokenStore.clearToken();
  }
}
