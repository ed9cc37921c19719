package com.nordelin.ads.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nordelin.ads.Env;
import com.nordelin.common.CacheService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** S2: stock a reward ad, download its video, play it to the end and close it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardAdManagerTest {
    private HttpServer server;
    private String base;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        final String vast = "<VAST version=\"3.0\"><Ad id=\"r1\"><InLine><AdSystem>s</AdSystem><AdTitle>Reward</AdTitle>"
                + "<Impression>" + base + "/t/impression</Impression><Creatives><Creative id=\"c1\"><Linear>"
                + "<Duration>00:00:04</Duration><TrackingEvents><Tracking event=\"complete\">" + base + "/t/complete</Tracking>"
                + "</TrackingEvents><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "<Extensions><Extension type=\"apv_extension\"><PublicationType>17</PublicationType></Extension></Extensions>"
                + "</InLine></Ad></VAST>";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            byte[] body = path.equals("/vast") ? vast.getBytes("UTF-8") : path.equals("/v.mp4") ? new byte[1000] : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", path.equals("/v.mp4") ? "video/mp4" : "text/xml");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void stocksLoadsPlaysAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.nordelin.ads.Config.getInstance(activity, Env.PRODUCTION).setAdRequestUrl(base + "/vast");
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RewardAdManager manager = new RewardAdManager(activity, "pub1", new RewardAdListener() {
            @Override public void onAdStockOK(String pubId) { events.add("stock " + pubId); }
            @Override public void onReady(String pubId) { events.add("ready " + pubId); }
            @Override public void onPlay(String pubId) { events.add("play " + pubId); }
            @Override public void onCompleted(String pubId) { events.add("completed " + pubId); }
            @Override public void onClose(String pubId, boolean userCancel) { events.add("close " + pubId + " " + userCancel); }
            @Override public void onFailed(String pubId, RewardError error) { events.add("failed " + pubId + " " + error); }
        });
        waitFor(() -> !events.isEmpty());
        assertEquals("stock pub1", events.get(0));

        manager.load();
        waitFor(() -> events.size() > 1);
        assertEquals("ready pub1", events.get(1));
        assertTrue(manager.isReady());
        String videoPath = CacheService.getFilePathDiskCache(base + "/v.mp4", "pub1");
        assertEquals(1000, new File(videoPath).length());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(4000, 0));
        manager.showReward(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardAdActivity> controller = Robolectric.buildActivity(RewardAdActivity.class, intent).setup();
        waitFor(() -> events.contains("completed pub1"));
        controller.get().onBackPressed();
        waitFor(() -> events.size() > 4);

        assertEquals(Arrays.asList("stock pub1", "ready pub1", "play pub1", "completed pub1", "close pub1 false"), events);
        assertTrue(hits.containsAll(Arrays.asList("/t/impression", "/t/complete")));
        assertTrue(controller.get().isFinishing());
        assertFalse(manager.isReady());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }
}
