/*
 * Base for retryable tasks that build a JSON body, POST it and sort the outcome. A null body ends
 * the task with null. A server-error response, an I/O failure or a runtime failure becomes a
 * RetryableException. A bad URL or bad JSON becomes an UnrecoverableException and is also reported
 * through SendErrorTask. Subclasses supply genJson and getUrl and may override onSuccess or
 * postJson.
 */
package net.nortavan.logpush;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONをPOSTし応答を返すタスクのベースクラス。
 */
abstract class PostJsonTask extends RetryableTask<HttpResponse> {
  private static final String TAG = "PostJsonTask";

  protected abstract JSONObject genJson() throws JSONException;

  protected abstract URL getUrl() throws MalformedURLException;

  /**
   * Hook called when the response was successful.
   *
   * @param response HttpResponse from the server. Always succeed.
   */
  protected void onSuccess(RichHandler handler, HttpResponse response) {
    // do nothing
  }

  @Override
  public HttpResponse attempt(RichHandler handler) throws TaskException {
    try {
      JSONObject json = genJson();
      if (null == json) {
        // nothing to send.
        Logger.lib.d(TAG, getName() + ": JSON is null. Stopped.");
        return null;
      }

      URL url = getUrl();
      Logger.lib.v(TAG, getName() + ": POSTing " + url + ", " + json);
      HttpResponse response = postJson(url, json);
      Logger.lib.v(TAG, getName() + ": " + response);
      // Only server errors retry; responses that are neither OK nor server errors are returned as
      // they are, without onSuccess.
      if (response.isServerError()) {
        String message = getName() + ": Server error";
        Logger.lib.i(TAG, message);
        // retry later.
        throw new RetryableException(message);
      } else if (response.isOk()) {
        // A failure in onSuccess is logged but doesn't turn a delivered request into a retry.
        try {
          onSuccess(handler, response);
        } catch (RuntimeException e) {
          Logger.lib.e(TAG, getName() + ": Exception during onSuccess()", e);
        }
      }
      return response;
    } catch (MalformedURLException | JSONException e) {
      Logger.lib.e(TAG, getName(), e);

      // Skipped for SendErrorTask so that a failing error report doesn't queue another report.
      if (!(this instanceof SendErrorTask)) { // prevent loop
        reportError(handler, ExceptionUtil.getStackTrace(e));
      }

      throw new UnrecoverableException(e);
    } catch (IOException | RuntimeException e) {
      Logger.lib.i(TAG, getName() + ": Exception during send", e);
      // retry later.
      throw new RetryableException(e);
    }
  }

  /**
   * Overridable point for the HTTP call; by default it goes through Network.postJson.
   */
  protected HttpResponse postJson(URL url, JSONObject json) throws IOException {
    return Network.postJson(url, json);
  }

  /**
   * Report error to server for debugging.
   */
  private void reportError(final RichHandler handler, String stackTrace) {
    final SendErrorTask errorTask = new SendErrorTask(stackTrace);
    // A plain Runnable that calls attempt once directly, so the error report itself is never
    // retried.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          errorTask.attempt(handler);
        } catch (TaskException e) {
          Logger.lib.e(TAG, e);
        }
      }
    });
  }
}
