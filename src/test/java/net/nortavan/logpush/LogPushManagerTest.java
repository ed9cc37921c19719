package net.nortavan.logpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S4: register the push token with the server, then send queued tags on flush. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPushManagerTest {
  private HttpServer server;
  private String base;
  private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://localhost:" + server.getAddress().getPort();
    server.createContext("/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = exchange.getRequestBody()) {
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) body.write(b, 0, n);
      }
      requests.add(new String[] {exchange.getRequestURI().getPath(), body.toString("UTF-8")});
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void registersTokenAndSendsTags() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    LogPush logPush = LogPushManager.initialize(LogPushParams.builder()
        .activity(activity).applicationId("app1").secretKey("key1").senderId("1234")
        .environment(LPEnvironment.Development).baseUrl(base)
        .onGetTokenListener(token -> tokens.add(token)).build());
    waitFor(() -> !tokens.isEmpty());

    JSONObject device = new JSONObject(requests.get(0)[1]);
    assertEquals("/device", requests.get(0)[0]);
    assertEquals(tokens.get(0), device.getString("token"));
    assertEquals("development", device.getString("environment"));
    assertEquals(tokens.get(0), activity.getSharedPreferences("LogPushSDK", Context.MODE_PRIVATE).getString("token", null));
    assertEquals(tokens.get(0), logPush.getToken());

    logPush.setTag("plan", "gold").setTag("joined", new Date(1000)).deleteTag("old").setTag("bad name", "x");
    logPush.flush();
    waitFor(() -> findTagRequest() != null);
    JSONObject tagRequest = findTagRequest();
    String tags = tagRequest.getJSONArray("tags").toString();
    assertTrue(tags, tags.contains("{\"name\":\"plan\",\"value\":\"gold\"}"));
    assertTrue(tags, tags.contains("{\"name\":\"joined\",\"value\":{\"dateTime\":1000}}"));
    assertTrue(tags, !tags.contains("bad name"));
    assertEquals(new JSONArray("[\"old\"]").toString(), tagRequest.getJSONArray("deleteTagNames").toString());
  }

  private JSONObject findTagRequest() throws Exception {
    synchronized (requests) {
      for (String[] r : requests) {
        if (r[0].equals("/device/tag") && r[1].contains("\"plan\"")) return new JSONObject(r[1]);
      }
    }
    return null;
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 200 && !condition.call(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(20);
    }
    assertTrue("condition not reached", condition.call());
  }
}
