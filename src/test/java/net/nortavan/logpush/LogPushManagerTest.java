/*
 * Checks LogPush against StubServers: token registration, tag flushing, opened-push handling,
 * retry while the API is unreachable, and giving up on a refused key or a malformed base URL.
 * Tests use either LogPushManager.initialize or start(), which builds LogPushWithSettings directly
 * so the secret key and base URL can vary. Each entry in servers.received is the method, host and
 * path followed by the JSON body, and request() and received() pick the last matching entry.
 * waitFor() polls, advancing the main looper clock 100 ms per pass.
 */
package net.nortavan.logpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.gartavia.comic.stub.StubServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** LogPush registers the push token, sends tags on flush and reports an opened push to its API (stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPushManagerTest {
  /**
   * Started inside each test instead of in a set-up method, because unreachableApiIsRetried needs
   * the API down at first.
   */
  private StubServers servers;

  @After
  public void stopServers() {
    if (servers != null) servers.stop();
  }

  @Test
  public void tokenTagsAndOpenedPushReachTheApi() throws Exception {
    servers = StubServers.start();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    // Read right after onNewIntent returns, without waiting, so the custom field handler is
    // expected to run during that call.
    List<JSONObject> fields = new ArrayList<>();
    LogPush logPush = LogPushManager.initialize(LogPushParams.builder()
        .activity(activity).applicationId("app1").secretKey("key1").senderId("1234")
        .environment(LPEnvironment.Development).onGetTokenListener(tokens::add).customFieldHandler(fields::add).build());
    waitFor(() -> !tokens.isEmpty());
    String token = tokens.get(0);
    assertEquals(token, logPush.getToken());
    assertEquals(token, request("/device", "").getString("token"));

    // Chains a string tag, a Date tag, a deletion and a tag whose name contains a space. One flush
    // then sends them together, with the badly named tag left out.
    logPush.setTag("plan", "gold").setTag("joined", new Date(1000)).deleteTag("old").setTag("bad name", "x").flush();
    waitFor(() -> request("/device/tag", "\"plan\"") != null);
    JSONObject tags = request("/device/tag", "\"plan\"");
    String sent = tags.getJSONArray("tags").toString();
    assertTrue(sent, sent.contains("{\"name\":\"plan\",\"value\":\"gold\"}"));
    // The Date of 1000 ms goes out as an object holding dateTime 1000, not as a string.
    assertTrue(sent, sent.contains("{\"name\":\"joined\",\"value\":{\"dateTime\":1000}}"));
    assertTrue(sent, !sent.contains("bad name"));
    assertEquals("[\"old\"]", tags.getJSONArray("deleteTagNames").toString());

    // One push payload drives three results: custom_field goes to the handler, launch_url opens a
    // view intent, and push_token p1 is reported to /device/open as pushToken.
    logPush.onNewIntent(new Intent().putExtra("logpush",
        "{\"push_token\":\"p1\",\"launch_url\":\"https://ex.example/a\",\"custom_field\":{\"k\":\"v\"}}"));
    assertEquals("{\"k\":\"v\"}", fields.get(0).toString());
    Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://ex.example/a", view.getDataString());
    waitFor(() -> request("/device/open", "\"pushToken\":\"p1\"") != null);
    assertEquals(token, request("/device/open", "").getString("token"));
    ((LogPushWithSettings) logPush).stop();
  }

  /** The API is unreachable at start: the registration is retried after 2 s and succeeds once the API answers. */
  @Test
  public void unreachableApiIsRetried() throws Exception {
    List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    // The level is raised so the retry message is written to the log. It is lowered again once the
    // message is seen or 10 s (200 × 50 ms) have passed.
    Logger.lib.setLevel(LogLevel.Debug);
    LogPushWithSettings logPush = start("key1", null, tokens::add, null);
    for (int i = 0; i < 200 && !retryLogged(); i++) Thread.sleep(50);
    Logger.lib.setLevel(LogLevel.None);
    assertTrue(retryLogged());
    assertTrue(tokens.isEmpty());
    // The API comes up only after a retry was scheduled, and the next attempt then registers the
    // token.
    servers = StubServers.start();
    waitFor(() -> !tokens.isEmpty());
    assertEquals(tokens.get(0), request("/device", "").getString("token"));
    logPush.stop();
  }

  /** A refused registration (wrong key: 401) and a malformed base URL give up at once; the URL error is reported. */
  @Test
  public void refusedOrMalformedRegistrationGivesUp() throws Exception {
    servers = StubServers.start();
    List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    LogPushWithSettings refused = start("wrong", null, null, errors::add);
    waitFor(() -> errors.size() == 1);
    // The 401 for the wrong secret key is reported once, with this exact text, and the token stays
    // null.
    assertEquals("Failed to get device token: Token registration refused: 401", errors.get(0));
    assertNull(refused.getToken());
    refused.stop();

    LogPushWithSettings malformed = start("key1", "bad url", null, errors::add);
    waitFor(() -> errors.size() == 2 && received("POST sdk-api.example/error {", "") != null);
    // The base URL is joined with /device. The resulting error is also posted to the SDK's error
    // endpoint, whose body names the bad URL.
    assertTrue(new JSONObject(received("POST sdk-api.example/error {", "")).getString("error").contains("bad url/device"));
    malformed.stop();
  }

  private LogPushWithSettings start(String secretKey, String baseUrl, OnGetTokenListener onToken, OnErrorTokenListener onError) {
    LogPushWithSettings logPush = new LogPushWithSettings(new Settings(LogPushParams.builder()
        .activity(Robolectric.buildActivity(Activity.class).setup().get()).applicationId("app1").secretKey(secretKey)
        .senderId("1234").environment(LPEnvironment.Development).baseUrl(baseUrl)
        .onGetTokenListener(onToken).onErrorTokenListener(onError).build()));
    logPush.start();
    return logPush;
  }

  /** The JSON body of the last POST to the LogPush API path that contains the text, or null. */
  private JSONObject request(String path, String text) throws Exception {
    // The prefix ends with a space and a brace, so /device never matches /device/tag or
    // /device/open.
    String found = received("POST push-api.example" + path + " {", text);
    return found == null ? null : new JSONObject(found);
  }

  private String received(String prefix, String text) {
    String body = null;
    synchronized (servers.received) {
      for (String r : servers.received) {
        // Later matches overwrite earlier ones, so the last is returned. Cutting one character
        // before the prefix end keeps the opening brace of the JSON.
        if (r.startsWith(prefix) && r.contains(text)) body = r.substring(prefix.length() - 1);
      }
    }
    return body;
  }

  private static boolean retryLogged() {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogPush-RetryableExecution")) {
      if (item.msg.equals("Retry GetTokenTask in 2000 msec")) return true;
    }
    return false;
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // Runs up to 400 passes. The looper clock advances 100 ms each time, giving 40 s of scheduled
    // time that covers the 2 s retry, with a 10 ms real pause per pass.
    for (int i = 0; i < 400 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    assertTrue("condition not reached", condition.call());
  }
}
