/*
 * Robolectric tests that run AdManager against StubServers, which log each request they receive as
 * a "GET host/path" string. Each test loads an ad and waits for listener events collected in
 * events. It then shows the ad in a FrameLayout set as the activity's content and checks both
 * those events and the tracking requests that tracked() pulls from the log. waitFor advances the
 * main looper's clock while real time also passes, so background loading and looper-driven
 * playback can both progress. setUp starts fresh servers and a visible activity for every test,
 * and tearDown stops the servers.
 */
package com.nordelin.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastAd;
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

/** An in-feed video ad from the ad server (the stand-in, reached through the hosts file). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private StubServers servers;
    private Activity activity;
    private FrameLayout container;
    /**
     * Listener callbacks append here in arrival order; tests compare whole sequences, such as the
     * two failure strings in reportsNoStockAndUnknownPublisher.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // the test host's player plays every source as a 4 s video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The ad plays inside this activity's window, so the window is made app-visible before any
        // test, as on a device where the activity is on screen.
        appVisible(activity, true);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void loadsShowsGoesFullscreenClicksThroughAndDestroys() throws Exception {
        AdManager manager = manager("pub1");
        manager.load();
        waitFor(() -> events.contains("ready"));
        manager.showAd(container);
        // With every source a 4 s video, the midpoint pixel is due after about 2 s of looper time,
        // roughly 20 waitFor steps of 100 ms.
        waitFor(() -> tracked().contains("midpoint"));

        // a tap on the playing video: the fullscreen extension opens the fullscreen player, which covers the feed
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        // The first child of the ad view is the one that receives the tap.
        adView.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        // The feed's window becomes not app-visible and the new one visible, the way the
        // fullscreen player covers the feed on a device.
        appVisible(activity, false);
        // Robolectric records started activities without launching them, so the fullscreen
        // activity is built by hand from the captured intent.
        ActivityController<FullscreenActivity> full = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().visible();
        appVisible(full.get(), true);
        waitFor(() -> tracked().contains("complete"));
        // Playback has moved to the fullscreen player, yet the completion callback must fire
        // exactly once.
        assertEquals(1, Collections.frequency(events, "completion"));

        // the link text shown at the end opens the landing page
        ViewGroup root = (ViewGroup) ((ViewGroup) full.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup fullAdView = (ViewGroup) root.getChildAt(0);
        TextView link = null;
        // Keeps the last TextView among the ad view's children, which is the link.
        for (int i = 0; i < fullAdView.getChildCount(); i++) {
            if (fullAdView.getChildAt(i) instanceof TextView) link = (TextView) fullAdView.getChildAt(i);
        }
        assertEquals("More info", link.getText().toString());
        assertNotNull(((ImageView) fullAdView.getChildAt(4)).getDrawable()); // the close button's image
        link.performClick();
        // The landing page URL carries the ad's ID, a1.
        assertEquals("http://adserver.example/lp?ad=a1", shadowOf(full.get()).getNextStartedActivity().getDataString());
        waitFor(() -> tracked().contains("click"));
        // Tearing down the fullscreen activity ends fullscreen, which must send the exitFullscreen
        // pixel and the close callback.
        full.pause().stop().destroy();
        waitFor(() -> tracked().contains("exitFullscreen") && events.contains("close"));

        manager.destroy();
        // destroy() removes the ad view from the container.
        assertEquals(0, container.getChildCount());
        List<String> milestones = tracked();
        // retainAll keeps the log's order, so this checks order as well as presence: the tap came
        // after midpoint, hence fullscreen sits between midpoint and thirdQuartile.
        milestones.retainAll(asList("start", "firstQuartile", "midpoint", "fullscreen", "thirdQuartile", "complete", "click", "exitFullscreen"));
        assertEquals(asList("start", "firstQuartile", "midpoint", "fullscreen", "thirdQuartile", "complete", "click", "exitFullscreen"), milestones);
        // Only presence is checked for these, not their order.
        assertTrue(tracked().containsAll(asList("impression", "creativeView", "mute", "unmute")));
        assertTrue(servers.received.contains("GET cdn.videoads.example/ui/uvat-2.x/close.png"));
    }

    @Test
    public void showsAdWhenItsImagesFailToLoad() throws Exception {
        AdManager manager = manager("pub1");
        manager.setEqualizerHidden(false);
        manager.load();
        waitFor(() -> events.contains("ready"));
        // The outage starts after "ready", so loading has finished and only requests made from
        // showAd onward fail.
        servers.maintenance = "down";
        manager.showAd(container);
        // the video plays on without the images of its controls
        waitFor(() -> tracked().contains("midpoint"));
        // The ad view stays in the container despite the failed images.
        assertEquals(1, container.getChildCount());
        manager.destroy();
    }

    @Test
    public void withoutPreloadReadyAndShown() throws Exception {
        AdManager manager = manager("pub1");
        manager.setPreloadType(AdManager.PreloadType.NONE);
        manager.load();
        // Even without preloading, "ready" must be the first event, before anything is shown.
        waitFor(() -> !events.isEmpty());
        assertEquals("ready", events.get(0));
        manager.showAd(container);
        waitFor(() -> tracked().contains("start"));
        manager.destroy();
    }

    @Test
    public void reportsNoStockAndUnknownPublisher() throws Exception {
        manager("empty1").load();
        // Each load waits for its own event before the next starts, so the two failures arrive in
        // a fixed order.
        waitFor(() -> !events.isEmpty());
        manager("nobody").load();
        waitFor(() -> events.size() > 1);
        assertEquals(asList("failed NO_ADSTOCK", "failed PUBID_NOT_FOUND"), events);
    }

    @Test
    public void followsWrapperAndCachesBestFittingMp4() throws Exception {
        AdManager manager = manager("wrapped1");
        // ALL preloads the media, so the video file is downloaded before "ready".
        manager.setPreloadType(AdManager.PreloadType.ALL);
        manager.load();
        waitFor(() -> !events.isEmpty());
        assertEquals("ready", events.get(0));

        // the wrapper's tag URL is fetched with its macros filled in; both documents' impressions are kept
        assertTrue(servers.received.stream().anyMatch(r -> r.matches(
                "GET adserver\\.example/v2/vast\\.xml\\.php\\?s=pub1&cb=\\d+&appid=" + activity.getPackageName() + "&hop=1")));
        VastAd ad = manager.getAdConfiguration().getVastAd();
        // The wrapper's impression comes before the one from the document it wraps.
        assertEquals("[http://adserver.example/track/impression?ad=w1&s=wrapped1, http://adserver.example/track/impression?ad=a1&s=pub1]",
                ad.getImpressions().toString());
        assertEquals(1, manager.getAdConfiguration().getPlacementInfo().getSkipOffset());
        // of webm 480x320 and mp4 1280x720, 640x360, 480x270 the mp4 closest to the 470x320 dp screen is downloaded
        List<String> media = new ArrayList<>(servers.received);
        // Only video downloads remain; a list of one shows that only the chosen file was fetched.
        media.removeIf(r -> !r.startsWith("GET cdn.videoads.example/video/"));
        assertEquals(asList("GET cdn.videoads.example/video/a1_480x270.mp4"), media);
        String url = "http://cdn.videoads.example/video/a1_480x270.mp4";
        // After caching, the best media URL is the disk cache path for that URL and the ad's
        // inventory ID.
        assertEquals(ad.getBestMediaFileUrl(), CacheService.getFilePathDiskCache(url, ad.getInvId()));
        // The downloaded file is complete on disk.
        assertEquals(96, new File(ad.getBestMediaFileUrl()).length());
    }

    private AdManager manager(String pubId) {
        AdManager manager = new AdManager(activity, pubId);
        manager.setAdListener(new AdListener() {
            @Override public void onReadyToPlayAd() { events.add("ready"); }
            @Override public void onPlayingAd() { }
            @Override public void onCompletionAd() { events.add("completion"); }
            @Override public void onClickAd() { }
            @Override public void onUnmuteAd() { }
            @Override public void onMuteAd() { }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onReplayAd() { }
            // Failures are recorded as "failed " plus the ErrorCode name, e.g. "failed
            // NO_ADSTOCK".
            @Override public void onFailedToPlayAd(ErrorCode errorCode) { events.add("failed " + errorCode.name()); }
        });
        return manager;
    }

    /** The tracking pixels the stand-in received, by event name, in order. */
    private List<String> tracked() {
        List<String> out = new ArrayList<>();
        // Iterates while holding the lock of servers.received, so appends made under the same lock
        // cannot interleave with the loop.
        synchronized (servers.received) {
            for (String r : servers.received) {
                // The prefix "GET adserver.example/track/" is 27 characters long, so the event
                // name is what lies between it and '?': "GET
                // adserver.example/track/midpoint?ad=a1" gives "midpoint". A tracking request
                // without a query would make indexOf return -1 and substring throw.
                if (r.startsWith("GET adserver.example/track/")) out.add(r.substring(27, r.indexOf('?')));
            }
        }
        return out;
    }

    /** The test host adds windows as not app-visible; a device shows (or covers) them. */
    private static void appVisible(Activity activity, boolean visible) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
    }

    /** Runs the main looper in 100 ms steps of its clock while background work goes on. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 steps: up to 100 s of looper time and about 20 s of real sleep before
        // giving up.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads time to work, since idling the looper only
            // runs main-thread tasks.
            Thread.sleep(20);
        }
        // Checks once more so that a timeout fails with a message instead of returning quietly.
        assertTrue("condition not reached", condition.call());
    }
}
