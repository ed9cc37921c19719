/*
 * Drives the GN ad SDK against StubServers through three paths: a full-screen interstitial, a
 * banner WebView and the DFP custom-event adapter. All three report into one shared events list
 * through a single Recorder that implements both listener interfaces. Each step triggers an ad
 * call, then await pumps the main looper and drains whatever was recorded, so each expected list
 * covers only the callbacks since the previous await. The view counter lives in a
 * SharedPreferences file, which viewLimitAndErrorCodes writes directly to drive the limit.
 * servers.received keeps every request the stubs saw, in order.
 */
package jp.co.privonia.gnadsdk.mediation;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import jp.co.gartavia.comic.stub.StubServers;
import jp.co.privonia.gnaddfpfullscreeninterstitialmediationadapter.GNAdDFPFullscreenInterstitialMediationAdapter;
import jp.co.privonia.gnadsdk.banner.BannerSize;
import jp.co.privonia.gnadsdk.banner.BannerView;
import jp.co.privonia.gnadsdk.common.SdkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** GN ads on the zone API stand-in (a-mobile.ads.example): interstitial, banner, custom event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullscreenAdTest {
    /**
     * Set to null by a test that stops the stubs itself, so stop() does not stop them a second
     * time.
     */
    private StubServers servers;
    private Activity activity;
    /**
     * Filled by Recorder on the main looper and emptied by await; interstitial and custom-event
     * callbacks land in the same list.
     */
    private final List<String> events = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    @Before
    public void start() throws Exception {
        servers = StubServers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        if (servers != null) servers.stop();
    }

    @Test
    public void interstitialLoadsShowsAndClosesBannerShowsAndCustomEventFills() throws Exception {
        // Loads through the custom-event adapter for zone "2" first; this is the "sm 2" request
        // expected first at the end of the test.
        assertEquals(List.of("loaded"), request("2"));

        FullscreenAd ad = new FullscreenAd("1", activity);
        ad.setListener(recorder);
        assertTrue(ad.loadAd());
        assertEquals(List.of("loaded"), await(1));
        assertTrue(ad.showAd());
        // After a show the mediator is no longer showing, the ad is used up, and the start count
        // in the preferences went from 0 to 1.
        assertFalse(ad.mediator.showing);
        assertFalse(ad.hasAvailableAd());
        assertEquals(1, prefs().getInt("FullscreenInterstitial_start_cnt", 0));
        ad.onDestroy();

        BannerView banner = new BannerView(activity, BannerSize.W300H250);
        banner.setAppId("1");
        banner.startLoading();
        WebView web = (WebView) banner.getChildAt(0);
        // The banner loads its HTML asynchronously, so poll until the WebView has received
        // loadDataWithBaseURL.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("GN zone 1"));
        // The width is 300 dp in pixels: at density 1.0 that is 300, at 2.0 it is 600; the
        // tolerance of 1 allows for rounding.
        assertEquals(300 * activity.getResources().getDisplayMetrics().density, web.getLayoutParams().width, 1);
        // Robolectric does not call onPageFinished, so the test fires it with the page's base URL;
        // after the looper idles, the banner's state script is the last URL loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.mraidbridge.setState(\"default\");", shadowOf(web).getLastLoadedUrl());
        banner.destroy();

        // The regex reduces each request to "<path segment> <zoneid>", e.g. a request for path sm
        // with zoneid=2 becomes "sm 2"; the list also fixes the order of the three requests.
        assertEquals(List.of("sm 2", "sm 1", "bn 1"), servers.received.stream()
                .map(r -> r.replaceAll("^GET a-mobile\\.ads\\.example/yie/ld/(\\w+)\\?(?:.*&)?zoneid=(\\w+).*", "$1 $2"))
                .collect(Collectors.toList()));
    }

    /** The zone's view limit inside its reset window, and the error codes the custom event maps. */
    @Test
    public void viewLimitAndErrorCodes() throws Exception {
        // A count of 1 stamped now puts zone 1 at its view limit inside the reset window, as the
        // refused show and the two failures below show.
        prefs().edit().putInt("FullscreenInterstitial_start_cnt", 1)
                .putLong("FullscreenInterstitial_start_cnt_first_unixtime", System.currentTimeMillis()).commit();
        FullscreenAd ad = new FullscreenAd("1", activity);
        ad.setListener(recorder);
        assertFalse(ad.showAd());
        ad.loadAd();
        // The load reports two SDK failures, in this order, each as network name and error code.
        assertEquals(List.of("Privonia 10511", "Privonia 10531"), await(2));
        // Moving the first-view stamp 61 minutes back puts it outside the reset window, so the
        // next load succeeds.
        prefs().edit().putLong("FullscreenInterstitial_start_cnt_first_unixtime",
                System.currentTimeMillis() - 61 * 60000L).commit();
        ad.loadAd();
        assertEquals(List.of("loaded"), await(1));

        // Error mapping of the custom event: an unknown zone gives invalid request, the stubs in
        // maintenance give internal error, and no server at all gives network error.
        assertEquals(List.of("failed " + ERROR_CODE_INVALID_REQUEST), request("none"));
        servers.maintenance = "down";
        assertEquals(List.of("failed " + ERROR_CODE_INTERNAL_ERROR), request("1"));
        servers.stop();
        // Nulling the field keeps @After from stopping the stubs again.
        servers = null;
        assertEquals(List.of("failed " + ERROR_CODE_NETWORK_ERROR), request("1"));
    }

    private List<String> request(String zoneId) throws InterruptedException {
        // Each call uses a new adapter and passes null for the last two arguments; the result
        // holds every event recorded so far, at least one unless the wait ran out.
        new GNAdDFPFullscreenInterstitialMediationAdapter().requestInterstitialAd(activity, recorder, zoneId, null, null);
        return await(1);
    }

    private List<String> await(int count) throws InterruptedException {
        // On timeout it returns fewer events than count, so the caller's assertEquals fails
        // instead of hanging.
        idleUntil(() -> events.size() >= count);
        List<String> got = new ArrayList<>(events);
        // Copying before clearing lets the next await start from an empty list.
        events.clear();
        return got;
    }

    private SharedPreferences prefs() {
        // The test expects the view counter in this file; the start count asserted after a show is
        // read from it.
        return activity.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s. The sleep gives background threads time to reach
        // the stubs, and idle runs what they posted to the main thread. Returns silently when time
        // runs out.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only load outcomes are recorded. SDK failures carry network name and code, custom-event
     * failures the AdRequest code, and the open, close, click and leave callbacks add nothing.
     */
    private final class Recorder implements FullscreenAdListener, CustomEventInterstitialListener {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(SdkException e) {
            events.add(e.getAdNetworkName() + " " + e.getErrorCode());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    }
}
