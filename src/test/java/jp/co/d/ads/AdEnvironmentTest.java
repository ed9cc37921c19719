/*
 * Exercises the ad environment end to end under Robolectric against locally started stub servers:
 * spots are registered, started and shown, and the tests read the outcome from the spots'
 * listeners, the WebView shadows and the requests the servers recorded. setUp builds a fresh
 * activity for each test, and tearDown calls AdEnvironment.destroy before it stops the servers.
 * The waiting loops both sleep and idle the main looper, which gives background work time to
 * finish and runs the callbacks it posted. Recorder turns listener callbacks into strings in the
 * shared events list, and the assertions compare that list's order.
 */
package jp.co.d.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** AdVendor spots from the spot API stand-in (reached through the hosts file). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdEnvironmentTest {
    /**
     * The request line the stub servers record, without its query; assertions append the pid, mid
     * and asid query to match one exact spot request.
     */
    private static final String API = "GET spcdnresource-akcf.advendor.example/app/apiRich/ad_spot_environment.ashx";
    private StubServers servers;
    private Activity activity;
    /**
     * Ordered log that every Recorder writes to; as an instance field it starts empty in each
     * test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The tests reach AdEnvironment through static members (spots, instance), which outlive
        // the test object, so it is destroyed after every test.
        AdEnvironment.destroy();
        servers.stop();
    }

    @Test
    public void bannerIntoContainerAndInterstitialShownAndClosed() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdEnvironment.registerInlineSpot(activity, "pub1", "media1", "banner1");
        // The listener is set on the registered spot directly, after registration and before
        // start, so the load callback reaches the Recorder.
        AdEnvironment.spots.get("banner1").listener = new Recorder("banner1");
        AdEnvironment.start("banner1");
        AdEnvironment.showAd(activity, "banner1", container);
        // pageLoaded also reports the page as finished, which Robolectric's WebView never does by
        // itself; without it no loaded event would be logged.
        AdWebView banner = pageLoaded("banner1");

        // The banner sits one level below the container: the container's first child is a wrapping
        // ViewGroup, and that group's first child is the WebView.
        assertSame(banner, ((ViewGroup) container.getChildAt(0)).getChildAt(0));
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("AD pub1/media1/banner1"));
        // Once the page has finished, the last URL loaded is a javascript: call to ShowAdBefore
        // with a JSON object, the function pageLoaded checks the creative defines.
        assertTrue(shadowOf(banner).getLastLoadedUrl().startsWith("javascript:ShowAdBefore('{"));

        AdEnvironment.registerFullscreenSpot(activity, "pub1", "media1", "inter1");
        AdEnvironment.start("inter1");
        // The fullscreen showAd takes a listener instead of a container; this one also finishes
        // the activity on dismissal, so isFinishing later proves the dismissal callback ran.
        AdEnvironment.showAd(activity, "inter1", new Recorder("inter1") {
            @Override
            public void onDismissed() {
                super.onDismissed();
                activity.finish();
            }
        });
        pageLoaded("inter1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content root holds one layout, and its second child is tapped as the close
        // control; the idle that follows runs the dismissal callbacks.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Exact order: banner loaded, interstitial loaded, interstitial dismissed, and no error
        // entries.
        assertEquals("[banner1:loaded, inter1:loaded, inter1:dismissed]", events.toString());
        assertTrue(servers.received.contains(API + "?pid=pub1&mid=media1&asid=banner1"));
        assertTrue(servers.received.contains(API + "?pid=pub1&mid=media1&asid=inter1"));
    }

    @Test
    public void targetingByInstalledPackage() throws Exception {
        // Both spots are registered identically; only their ids differ, and the stub servers
        // deliver a creative for one and none for the other.
        for (String spot : new String[] {"own-app", "other-app"}) {
            AdEnvironment.registerInlineSpot(activity, "pub1", "media1", spot);
            AdEnvironment.spots.get(spot).listener = new Recorder(spot);
            AdEnvironment.start(spot);
        }
        AdBase own = AdEnvironment.spots.get("own-app");
        AdBase other = AdEnvironment.spots.get("other-app");
        // Polls at most 100 times at 50 ms (about 5 s) and stops early once own-app is START,
        // other-app is STOP and some event has arrived.
        for (int i = 0; i < 100 && (own.state != AdState.START || other.state != AdState.STOP || events.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, own.slots.size());
        assertEquals(AdState.STOP, other.state);
        // No own-app:loaded entry is expected: no page-finished report is simulated for own-app in
        // this test.
        assertEquals("[other-app:error NOT_DELIVERY_AD]", events.toString());
    }

    @Test
    public void connectivityChangePausesAndResumesRefresh() {
        AdEnvironment.registerInlineSpot(activity, "pub1", "media1", "banner1");
        AdEnvironment.start("banner1");
        assertNotNull(AdEnvironment.instance.refreshTimer);

        // A disconnect broadcast must clear refreshTimer and a reconnect must create a new one, so
        // refreshing pauses only while offline.
        setNetwork(NetworkInfo.State.DISCONNECTED);
        assertNull(AdEnvironment.instance.refreshTimer);
        setNetwork(NetworkInfo.State.CONNECTED);
        assertNotNull(AdEnvironment.instance.refreshTimer);
    }

    private void setNetwork(NetworkInfo.State state) {
        Context app = activity.getApplicationContext();
        // The detailed state follows the coarse state: CONNECTED gives DetailedState.CONNECTED,
        // and anything else gives DISCONNECTED.
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // newInstance has no parameter for the type name, so it is written into the field by
        // reflection.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Idling after the broadcast delivers it to receivers on the main looper before the caller
        // asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the spot's slot to receive its creative, then reports the page loaded as the WebView would. */
    private AdWebView pageLoaded(String spotId) throws InterruptedException {
        AdBase spot = AdEnvironment.spots.get(spotId);
        // Waits at most about 5 s for a slot whose WebView has received loadDataWithBaseURL; on
        // timeout the get(0) or the assertion below fails.
        for (int i = 0; i < 100 && (spot.slots.isEmpty() || shadowOf(spot.slots.get(0).webView).getLastLoadDataWithBaseURL() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdWebView view = spot.slots.get(0).webView;
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function ShowAdBefore("));
        // Calls the WebViewClient's onPageFinished with the base URL the data was loaded under, as
        // the engine would once the page is ready.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * A non-static inner class, so it can append to this test's events list.
     */
    private class Recorder extends AdListener2 {
        private final String spot;

        Recorder(String spot) {
            this.spot = spot;
        }

        @Override
        public void onLoaded() {
            events.add(spot + ":loaded");
        }

        @Override
        public void onDismissed() {
            events.add(spot + ":dismissed");
        }

        @Override
        public void onError(ErrorCode2 error) {
            events.add(spot + ":error " + error);
        }
    }
}
