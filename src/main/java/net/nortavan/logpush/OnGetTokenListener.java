package net.nortavan.logpush;

/**
 * Receives the push token once it has been obtained.
 */
public interface OnGetTokenListener {
  void onGetToken(String token);
}
