package net.nortavan.logpush;

/**
 * Receives a message describing why getting a push token failed.
 */
public interface OnErrorTokenListener {
  void onErrorToken(String message);
}
