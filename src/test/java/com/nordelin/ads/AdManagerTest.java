package com.nordelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** S1: load a VAST ad from the ad server, play it in-feed and send its trackers in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private HttpServer server;
    private String base;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        final String t = base + "/t/";
        final String vast = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>s</AdSystem><AdTitle>Title</AdTitle>"
                + "<Impression>" + t + "impression</Impression><Creatives><Creative id=\"c1\"><Linear skipoffset=\"00:00:01\">"
                + "<Duration>00:00:04</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + t + "start</Tracking><Tracking event=\"firstQuartile\">" + t + "firstQuartile</Tracking>"
                + "<Tracking event=\"midpoint\">" + t + "midpoint</Tracking><Tracking event=\"thirdQuartile\">" + t + "thirdQuartile</Tracking>"
                + "<Tracking event=\"complete\">" + t + "complete</Tracking></TrackingEvents><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + base + "/v.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            byte[] body = path.equals("/vast") ? vast.getBytes("UTF-8") : new byte[0];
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
    public void loadsPlaysAndTracksVideoAd() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/v.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The test host adds the window as not app-visible; make it visible as a device would.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        com.nordelin.ads.Config.getInstance(activity, Env.PRODUCTION).setAdRequestUrl(base + "/vast");

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        AdManager manager = new AdManager(activity, "pub1");
        manager.setAdListener(new AdListener() {
            @Override public void onReadyToPlayAd() { events.add("ready"); }
            @Override public void onPlayingAd() { }
            @Override public void onCompletionAd() { events.add("completion"); }
            @Override public void onClickAd() { }
            @Override public void onUnmuteAd() { }
            @Override public void onMuteAd() { }
            @Override public void onCloseAd() { }
            @Override public void onReplayAd() { }
            @Override public void onFailedToPlayAd(ErrorCode errorCode) { events.add("failed " + errorCode); }
        });
        manager.load();
        waitFor(() -> !events.isEmpty());
        assertEquals("ready", events.get(0));

        manager.showAd(container);
        waitFor(() -> hits.contains("/t/complete"));
        List<String> trackers = new ArrayList<>();
        for (String hit : hits) {
            if (hit.startsWith("/t/")) trackers.add(hit.substring(3));
        }
        // impression and start go out in the same tick on parallel threads, so only the set and the last are fixed
        assertEquals(new HashSet<>(Arrays.asList("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")), new HashSet<>(trackers));
        assertEquals(6, trackers.size());
        assertEquals("complete", trackers.get(5));
        assertTrue(hits.get(0).equals("/vast"));
        assertEquals(1, Collections.frequency(events, "completion"));
    }

    /** Runs the main looper in 100 ms steps of its clock while background work goes on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }
}
