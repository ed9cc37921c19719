/*
 * Runs the push-logging work on one background HandlerThread. start() launches the thread,
 * schedules a periodic flush and a delayed feature send, and queues a token fetch when no token is
 * stored. Tag edits and open reports become retryable tasks on that thread, while the token
 * listeners are called back on the main thread. The handler field is assigned only in start(), so
 * flush, the tag methods and handleMessage with a stored token need start() to have run first;
 * stop() ends the worker thread.
 */
package net.nortavan.logpush;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * ログプッシュ機能の実装を受け持つクラス。
 */
final class LogPushWithSettings extends LogPushBase {

  public static final long FLUSH_INTERVAL = TimeUnit.MINUTES.toMillis(1); // 1 minute
  public static final long FLUSH_INITIAL_DELAY = TimeUnit.SECONDS.toMillis(3); // 3 seconds
  /**
   * Totals 10 s (3 s + 7 s) after start().
   */
  public static final long SEND_FEATURE_DELAY =
      FLUSH_INITIAL_DELAY + TimeUnit.SECONDS.toMillis(7); // 7 seconds from flush
  private static final String TAG = LogPushWithSettings.class.getSimpleName();
  private final HandlerThread handlerThread;
  private final LPDbAdapter dbAdapter;
  private final TokenStore tokenStore;
  private final Settings settings;
  private final Handler mainHandler;
  /**
   * Null until start() runs; every task posting goes through it.
   */
  private RichHandler handler;
  /**
   * Null means custom fields in incoming messages are ignored.
   */
  private CustomFieldHandler customFieldHandler;

  public final void setCustomFieldHandler(CustomFieldHandler customFieldHandler) {
    this.customFieldHandler = customFieldHandler;
  }

  LogPushWithSettings(Settings settings) {
    this.settings = settings;
    // The thread is only created here; start() starts it.
    handlerThread = new HandlerThread("LogPush-Worker", 1);
    dbAdapter = new LPDbAdapter(settings.getContext());
    tokenStore = new TokenStore(settings.getContext());
    mainHandler = new Handler(Looper.getMainLooper());
  }

  final void start() {
    handlerThread.start();

    // getLooper() needs the thread started on the line above, and it waits until that thread's
    // Looper exists.
    handler = new RichHandler(handlerThread.getLooper());

    // flush every 1 minute
    handler.postPeriodically(new Runnable() {
      @Override
      public void run() {
        flush();
      }
    }, FLUSH_INTERVAL, FLUSH_INITIAL_DELAY);

    // Initialize Feature
    handler.postRetryableTask(new SendFeatureTask(settings), SEND_FEATURE_DELAY);

    // Initialize token
    if (tokenStore.existsToken(settings)) {
      // A stored token skips the fetch, but the listener is still told about it on the main
      // thread.
      runOnGetTokenListener(tokenStore.loadToken());
    } else {
      Logger.lib.d(TAG, "No token found. Starting GetTokenTask.");
      // These callbacks are handed to GetTokenTask; each forwards its result to the matching
      // listener on the main thread.
      Function1<String, Void> handleGetToken = new Function1<String, Void>() {
        @Override
        public Void apply(String token) {
          runOnGetTokenListener(token);
          return null;
        }
      };
      Function1<Throwable, Void> handleError = new Function1<Throwable, Void>() {
        @Override
        public Void apply(Throwable throwable) {
          runOnErrorTokenListener(throwable);
          return null;
        }
      };
      handler.postRetryableTask(new GetTokenTask(settings, handleGetToken, handleError));
    }
  }

  /**
   * Call OnErrorTokenListener method on main thread.
   */
  private void runOnErrorTokenListener(final Throwable throwable) {
    // Posting to the main looper makes the app callback run on the UI thread, whichever thread
    // reports the error.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The listener is read when the Runnable runs, so a null listener just drops the event.
        OnErrorTokenListener onErrorTokenListener = settings.getOnErrorTokenListener();
        if (null != onErrorTokenListener) {
          try {
            // Exceptions from app code are logged instead of crashing the main thread.
            onErrorTokenListener.onErrorToken("Failed to get device token: " + throwable.getMessage());
          } catch (RuntimeException e) {
            Logger.user.e(TAG, "Failed to call onErrorToken()", e);
          }
        }
      }
    });
  }

  /**
   * Call OnGetTokenListener method on main thread.
   */
  private void runOnGetTokenListener(final String token) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        OnGetTokenListener onGetTokenListener = settings.getOnGetTokenListener();
        if (null != onGetTokenListener) {
          try {
            onGetTokenListener.onGetToken(token);
          } catch (RuntimeException e) {
            Logger.user.e(TAG, "Failed to call onGetToken()", e);
          }
        }
      }
    });
  }

  final void stop() {
    handlerThread.quit();
  }

  /**
   * Synchronized so concurrent messages are handled one at a time. An open report is queued only
   * when both the stored token and the message's push token exist; custom field handling and URL
   * launch still run either way.
   */
  final synchronized void handleMessage(LPMessage message) {
    String token = tokenStore.loadToken();
    String pushToken = message.getPushToken();

    // A missing token or push token only logs a warning; the steps below still run.
    if (null == token) {
      Logger.lib.w(TAG, "LPMessage comes before storing token: " + message);
    } else if (null == pushToken) {
      Logger.lib.w(TAG, "pushToken doesn't exist");
    } else {
      SendOpenTask task = new SendOpenTask(settings, token, pushToken);
      handler.postRetryableTask(task);
    }

    // Handle custom field
    JSONObject customField = message.getCustomField();
    // Both the handler and the message's field must be non-null; exceptions from the handler go to
    // the user logger.
    if (null != customFieldHandler && null != customField) {
      try {
        customFieldHandler.handleCustomField(customField);
      } catch (RuntimeException e) {
        Logger.user.e(TAG, e);
      }
    }

    // Launch URL
    String launchUrl = message.getLaunchUrl();
    if (null != launchUrl) {
      IntentUtil.tryOpenUrl(settings.getContext(), launchUrl);
    }
  }

  final void handleMessageInIntent(Intent intent) {
    LPMessage message = LPMessage.parse(intent);
    // Intents that LPMessage.parse turns into null are ignored.
    if (null != message) {
      handleMessage(message);
    }
  }

  @Override
  protected final LogPush setVerifiedTag(String key, String value) {
    // Saved through the same dbAdapter that flush() hands to SendTagTask.
    handler.postRetryableTask(new SaveTagTask(dbAdapter, key, value));
    return this;
  }

  @Override
  protected final LogPush setVerifiedTag(String key, Date value) {
    handler.postRetryableTask(new SaveTagTask(dbAdapter, key, value));
    return this;
  }

  @Override
  protected final LogPush deleteVerifiedTag(String key) {
    handler.postRetryableTask(new SaveDeleteTagTask(dbAdapter, key));
    return this;
  }

  @Override
  public final LogPush flush() {
    // Without a stored token nothing is posted; the periodic flush tries again each minute.
    if (tokenStore.existsToken(settings)) {
      String token = tokenStore.loadToken();
      SendTagTask task = new SendTagTask(settings, token, dbAdapter);
      handler.post(task); // might throw RuntimeException if handlerThread doesn't run
    } else {
      Logger.lib.d(TAG, "Token doesn't exist. Skipped to post SendTagTask");
    }
    return this;
  }

  @Override
  public final String getToken() {
    // Uses the same existsToken check as flush(), so a token that fails it reads as null.
    return tokenStore.existsToken(settings) ? tokenStore.loadToken() : null;
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Logger.lib.v(TAG, "onNewIntent() called");
    handleMessageInIntent(intent);
  }
}
