/*
 * Exercises VAMP rewarded ads end to end under Robolectric, with StubServers answering the network
 * calls. vamp() makes the instance and attaches a listener that turns each callback into a string
 * in the shared events list, so every test can assert the exact callback order. load() then waits
 * for the receive entry. playAndClose() takes over the player activity that show() starts, drives
 * its VideoView through the shadow from prepare to completion, and taps the end card to close it.
 * await() polls a list for up to 10 s, idling the main looper between checks so posted work can
 * run.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.gartavia.comic.stub.StubServers;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.view.EndCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** Rewarded video from the mediation stand-in (mediation.vamp.example, cdn.example), ready when onReceive is heard, played to completion and closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VAMPRewardedTest {
    private StubServers servers;
    private Activity activity;
    /**
     * Synchronized because listener callbacks add to it while await() reads it. Tests compare it
     * with exact lists, so any extra callback fails them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        servers = StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Each test starts from cleared VAMP preferences, so nothing one test stored carries into
        // the next.
        VAMP.clearPreferences(activity);
    }

    @After
    public void stop() {
        if (servers != null) servers.stop();
    }

    @Test
    public void loadsShowsPlaysToCompletionAndCloses() throws Exception {
        VAMP vamp = load(vamp("VAMP_PLACEMENT_ID"), "VAMP_PLACEMENT_ID");
        assertTrue(vamp.isReady());
        assertTrue(vamp.show());
        playAndClose("VAMP_PLACEMENT_ID");
        // In this exact order, receive appears without "unready" only because isReady() was
        // already true inside onReceive, and completion comes before close.
        assertEquals(List.of("receive VAMP_PLACEMENT_ID", "complete VAMP_PLACEMENT_ID", "close"), events);
        assertFalse(vamp.isReady());
        // The first recorded request must be the ad request for the placement. The request also
        // serves as the failure message, so a mismatch shows what was sent instead.
        assertTrue(servers.received.get(0), servers.received.get(0).startsWith("GET mediation.vamp.example/v1/ad?placement=VAMP_PLACEMENT_ID&"));
        // The beacons are awaited one by one instead of read at once, because they may be recorded
        // after the close event.
        for (String beacon : List.of("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            await(servers.received, "GET vendor.example/beacon/" + beacon + "?placement=VAMP_PLACEMENT_ID");
        }
    }

    @Test
    public void frequencyCappedPlacementRefusesTheSecondShow() throws Exception {
        VAMP first = vamp("P2");
        // A cap of 1 is set for P2 before its first load, so the single impression from
        // playAndClose uses it up.
        VAMP.setFrequencyCap("P2", 1, 60);
        assertTrue(load(first, "P2").show());
        playAndClose("P2");
        // Cleared so that the second load's wait for "receive P2" cannot be satisfied by the entry
        // left from the first load.
        events.clear();
        VAMP again = load(vamp("P2"), "P2");
        // The second instance loads normally, but show() returns false and reports
        // FREQUENCY_CAPPED through onFailedToShow.
        assertFalse(again.show());
        await(events, "failedToShow FREQUENCY_CAPPED");
        VAMPFrequencyCappedStatus status = VAMP.getFrequencyCappedStatus("P2");
        assertTrue(status.isCapped());
        assertEquals(1, status.getImpressions());
    }

    @Test
    public void showBeforeLoadAndUnknownPlacementFail() throws Exception {
        VAMP vamp = vamp("P9");
        assertFalse(vamp.show());
        await(events, "failedToShow NOT_LOADED_AD");
        vamp.load();
        await(events, "failedToLoad SERVER_ERROR");
        // The exact list also proves that no receive event followed the failed load for P9.
        assertEquals(List.of("failedToShow NOT_LOADED_AD", "failedToLoad SERVER_ERROR"), events);
    }

    private VAMP vamp(String placementId) {
        VAMP vamp = VAMP.getVampInstance(activity, placementId);
        vamp.setVAMPListener(new VAMPListener() {
            // isReady() is read inside onReceive. A placement that signals receipt before it is
            // ready records "receive unready", and load() then times out waiting.
            public void onReceive(String placementId) { events.add((vamp.isReady() ? "receive " : "receive unready ") + placementId); }
            public void onFailedToLoad(VAMPError error) { events.add("failedToLoad " + error); }
            public void onFailedToShow(VAMPError error) { events.add("failedToShow " + error); }
            public void onComplete(String placementId) { events.add("complete " + placementId); }
            public void onClose() { events.add("close"); }
        });
        vamp.setAdvancedListner(new AdvancedListener() { });
        return vamp;
    }

    private VAMP load(VAMP vamp, String placementId) throws InterruptedException {
        vamp.load();
        await(events, "receive " + placementId);
        return vamp;
    }

    /** Runs the started player screen: the video view prepares, plays to its end, then the end card's close is tapped. */
    private void playAndClose(String placementId) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not launch started activities itself, so the intent that show() started
        // is taken from the shadow and used to build the player.
        VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        // With a 5000 ms duration, the loop seeks to 500 through 4500 in 500 ms steps. This passes
        // the quartile points 1250, 2500 and 3750 while the looper clock advances 500 ms each
        // time.
        shadow.setDuration(5000);
        shadow.getOnPreparedListener().onPrepared(null);
        for (int ms = 500; ms < 5000; ms += 500) {
            video.seekTo(ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadow.getOnCompletionListener().onCompletion(null);
        // Completion must be reported before the end card is tapped next. The close control is
        // taken as child index 2 of the end card, so changing EndCardView's child order breaks
        // that tap.
        await(events, "complete " + placementId);
        ((ViewGroup) find(player.getWindow().getDecorView(), EndCardView.class)).getChildAt(2).performClick();
        await(events, "close");
        assertTrue(player.isFinishing());
    }

    /** The first view of the type in the tree (also used by the app's reward-movie test). */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in child order and returns the view itself when it matches. Returns
        // null when no view in the tree has the type.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void await(List<String> list, String item) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!list.contains(item) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(item + " in " + list, list.contains(item));
    }
}
