/*
 * Robolectric tests of RewardAdManager against StubServers. They cover the stock check started by
 * the constructor, loading and caching the video, playing it in RewardAdActivity to completion and
 * closing, and failures for two other publisher IDs. Listener callbacks are recorded as strings in
 * events, and the assertions run after waitFor has advanced the main looper until a condition
 * holds.
 */
package com.nordelin.ads.reward;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nordelin.common.CacheService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.gartavia.comic.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A reward ad from the ad server (the stand-in, reached through the hosts file): stock, download, play to the reward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardAdManagerTest {
    private StubServers servers;
    private Activity activity;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // the test host's player plays every source as a 4 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Unlike AdManagerTest, the host Activity is only set up; it is not made visible.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void stocksLoadsAndPlaysToTheReward() throws Exception {
        // The constructor alone starts the stock check; load is not called yet.
        RewardAdManager manager = new RewardAdManager(activity, "reward1", listener());
        waitFor(() -> !events.isEmpty());
        assertEquals("stock reward1", events.get(0));

        manager.load();
        waitFor(() -> events.size() > 1);
        assertEquals("ready reward1", events.get(1));
        assertTrue(manager.isReady());
        // The video is cached under the 640x360 URL keyed by the publisher ID, and the cached file
        // holds 96 bytes.
        String video = CacheService.getFilePathDiskCache("http://cdn.videoads.example/video/r1_640x360.mp4", "reward1");
        assertEquals(96, new File(video).length());

        manager.showReward(activity);
        // showReward only starts RewardAdActivity. Building it from that intent is what runs the
        // playback.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RewardAdActivity> controller = Robolectric.buildActivity(RewardAdActivity.class, intent).setup();
        // Both the completed callback and the complete beacon must have arrived before the back
        // press.
        waitFor(() -> events.contains("completed reward1") && servers.received.stream().anyMatch(r -> r.contains("/track/complete")));
        // Backing out after completion reports a close with userCancel false.
        controller.get().onBackPressed();
        // Five events are expected in total.
        waitFor(() -> events.size() > 4);

        assertEquals(asList("stock reward1", "ready reward1", "play reward1", "completed reward1", "close reward1 false"), events);
        assertTrue(controller.get().isFinishing());
        // A shown ad no longer counts as ready.
        assertFalse(manager.isReady());
        // Each beacon must match exactly, carrying ad=r1 and s=reward1 as its parameters.
        for (String event : asList("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            assertTrue(event, servers.received.contains("GET adserver.example/track/" + event + "?ad=r1&s=reward1"));
        }
    }

    @Test
    public void refusesAdsWithoutRewardTypeOrStock() throws Exception {
        new RewardAdManager(activity, "plain1", listener());
        waitFor(() -> !events.isEmpty());
        // The second manager starts only after the first one's failure, so the order of the two
        // failure events is fixed.
        new RewardAdManager(activity, "empty1", listener());
        waitFor(() -> events.size() > 1);
        assertEquals(asList("failed plain1 2003", "failed empty1 2004"), events);
    }

    private RewardAdListener listener() {
        return new RewardAdListener() {
            @Override public void onAdStockOK(String pubId) { events.add("stock " + pubId); }
            @Override public void onReady(String pubId) { events.add("ready " + pubId); }
            @Override public void onPlay(String pubId) { events.add("play " + pubId); }
            @Override public void onCompleted(String pubId) { events.add("completed " + pubId); }
            @Override public void onClose(String pubId, boolean userCancel) { events.add("close " + pubId + " " + userCancel); }
            @Override public void onFailed(String pubId, RewardError error) { events.add("failed " + pubId + " " + error.getErrorNumber()); }
        };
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
