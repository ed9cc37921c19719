/*
 * One attempt of a RetryableTask. It fetches a push token for the configured sender ID, then
 * registers it by running a SendTokenTask inline on the same handler. A failed token fetch is
 * thrown as retryable. A malformed registration URL or a non-OK registration response is thrown as
 * unrecoverable. The token reaches onToken through onFinished, and a final failure reaches onError
 * through onGiveUp.
 */
package net.nortavan.logpush;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Obtains a push token for the sender id and registers it with the server.
 */
final class GetTokenTask extends RetryableTask<String> {
  private static final String TAG = GetTokenTask.class.getSimpleName();
  private static final String SCOPE = "GCM";

  private final Settings settings;
  private final Function1<String, Void> onToken;
  private final Function1<Throwable, Void> onError;

  GetTokenTask(Settings settings, Function1<String, Void> onToken, Function1<Throwable, Void> onError) {
    this.settings = settings;
    this.onToken = onToken;
    this.onError = onError;
  }

  @Override
  String attempt(RichHandler handler) throws TaskException {
    String token;
    try {
      // Only an IOException from the token fetch is treated as temporary.
      token = InstanceID.getInstance(settings.getContext()).getToken(settings.getSenderId(), SCOPE);
    } catch (IOException e) {
      throw new RetryableException(e);
    }
    HttpResponse response;
    try {
      // The registration runs synchronously inside this attempt. Its own TaskException propagates
      // unchanged, with the retryability it was given there.
      response = new SendTokenTask(new TokenStore(settings.getContext()), settings, token).attempt(handler);
    } catch (java.net.MalformedURLException e) {
      throw new UnrecoverableException(e);
    }
    // A server that answers but refuses the token is not retried.
    if (!response.isOk()) {
      throw new UnrecoverableException("Token registration refused: " + response.getCode());
    }
    return token;
  }

  @Override
  void onFinished(String token) {
    onToken.apply(token);
  }

  @Override
  void onGiveUp(Throwable e) {
    onError.apply(e);
  }

  @Override
  String getName() {
    return TAG;
  }
}
