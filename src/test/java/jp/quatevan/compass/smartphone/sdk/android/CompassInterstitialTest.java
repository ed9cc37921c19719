/*
 * Robolectric tests drive the SDK's interstitial fragment, inline view, WebView creator and AdMob
 * custom-event adapters against stub servers started for each test. The test class implements
 * every listener interface itself, so each callback name lands in one ordered list that tests
 * compare exactly. Each test starts a request and polls the main looper until the target WebView
 * has been handed its ad HTML. It then inspects the page and the recorded request, and fires the
 * WebView events the shadow WebView never produces, such as page finished, window creation and
 * navigation start. Each test gets a fresh visible activity, which teardown destroys before the
 * servers stop.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import jp.co.gartavia.comic.stub.StubServers;
import jp.quatevan.compass.smartphone.sdk.android.AdMob.CompassAdMobInlineAdapter;
import jp.quatevan.compass.smartphone.sdk.android.AdMob.CompassAdMobInterstitialAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Compass ads from the stand-in at api.compass.example (hosts file): the interstitial popup, the inline view,
 * ads into plain WebViews, the AdMob custom events and the no-fill branch. The test records every callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompassInterstitialTest implements CompassAdListenerForwarder, CompassInternalInlineViewCallBack,
        CustomEventBannerListener, CustomEventInterstitialListener {
    /**
     * Holds requests in arrival order in received, so index 0 is each test's first ad request and
     * index 1 the next.
     */
    private StubServers servers;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Set only by onAdLoaded(View). The AdMob test polls it through loaded(), which keeps waiting
     * while it is still null.
     */
    private View bannerView;
    /**
     * The synchronized wrapper puts the callback adds and the polling reads in await on one lock.
     * Each callback adds exactly one entry, so list equality checks both the count and the order.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // setup() runs create, start and resume, and visible() attaches the window, so popups and
        // addContentView have a window to use.
        controller = Robolectric.buildActivity(Activity.class).setup().visible();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy(); // also drops the interstitial fragment's static popup content
        servers.stop();
    }

    @Test
    public void interstitialPopupShownAndClosed() throws Exception {
        CompassInterstitialFragment.setSpotId("interstitial1");
        // These static setters must run before showAd so the fragment's request uses this spot and
        // reports show and closed here.
        CompassInterstitialFragment.setCompassAdListenerForwarder(this);
        CompassInterstitialFragment fragment = CompassInterstitialFragment.showAd(activity);
        WebView view = loaded(fragment::getCompassWebView);

        assertTrue(page(view).contains("<div class=\"ad_wrapper\"><a href=\"https://api.compass.example/click/interstitial1\">"
                + "Compass interstitial ad</a></div><img src=\"https://api.compass.example/sdk/imp?spot=interstitial1\""));
        // Index 0 is the interstitial's ad request, and the check looks for the package name and
        // the WebView id echoed in its query.
        String request = servers.received.get(0);
        assertTrue(request, request.startsWith("GET api.compass.example/sdk/ad?") && request.contains("spotID=interstitial1")
                && request.contains("appID=" + activity.getPackageName()) && request.contains("COMPASS")
                && request.contains("webView=" + R.id.compassInterstatialView));
        // The popup is looked up only after page finished, because it shows no earlier. With the
        // static forwarder only "show" is recorded, not "load".
        pageFinished(view);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(300, popup.getWidth()); // the popup takes the ad's width (not scalable)
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(250, view.getLayoutParams().height);
        assertEquals(Arrays.asList("show"), events);

        popup.getContentView().findViewById(R.id.button_close_compass_interstitial).performClick();
        // Runs the posted dismissal so isShowing and the "closed" event are settled before
        // asserting.
        idle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("show", "closed"), events);
    }

    @Test
    public void interstitialReportsToTheFragmentsForwarder() throws Exception {
        CompassInterstitialFragment.setSpotId("interstitial1");
        CompassInterstitialFragment fragment = CompassInterstitialFragment.showAd(activity);
        // A forwarder set on the instance after showAd but before page finished receives both
        // "show" and "load".
        fragment.setForwarder(this);
        pageFinished(loaded(fragment::getCompassWebView));
        assertEquals(Arrays.asList("show", "load"), events);
    }

    @Test
    public void inlineViewSizedFromResponseAndRotated() throws Exception {
        CompassInlineView view = inline("inline1");
        loaded(() -> view);
        assertTrue(page(view).contains("Compass inline ad 1"));
        pageFinished(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(50, view.getLayoutParams().height);
        assertEquals(Arrays.asList("load", "show"), events);

        // Moves the main looper clock forward by 30 seconds so the refresh task runs and sends a
        // second request for the same spot.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // rotation "30": the view asks again
        await(() -> servers.received.size() == 2);
        assertTrue(servers.received.get(1).contains("spotID=inline1"));
    }

    @Test
    public void unknownSpotIsNoFillAndWrongDisplayIsRefused() throws Exception {
        // An unknown spot gets an answer with no ad, which surfaces as a FAILURE_RTB load failure.
        inline("no-such-spot"); // answer: spot alone (and the echoed webView)
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failure FAILURE_RTB"), events);

        events.clear();
        // An interstitial spot requested through an inline view is rejected with INVALID_AD_TYPE
        // instead of being shown.
        inline("interstitial1");
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failure INVALID_AD_TYPE"), events);
    }

    @Test
    public void adsIntoPlainWebViewsMatchedByEchoedId() throws Exception {
        CompassWebViewCreator creator = new CompassWebViewCreator();
        creator.setForwarder(this);
        WebView first = new WebView(activity);
        WebView second = new WebView(activity);
        // Ids 0 and 1 are echoed back by the server. Each view must end up with its own spot's
        // page, even though both requests are in flight at once.
        creator.displayAds(first, 0, activity, "inline1");
        creator.displayAds(second, 1, activity, "inline2");

        assertTrue(page(loaded(() -> first)).contains("Compass inline ad 1"));
        assertTrue(page(loaded(() -> second)).contains("Compass inline ad 2"));
        assertEquals(Arrays.asList("show", "show"), events);
    }

    @Test
    public void twoQuickClicksOnAnAdOpenBothLinks() throws Exception {
        WebView banner = new WebView(activity);
        new CompassWebViewCreator().displayAds(banner, 0, activity, "inline1");
        loaded(() -> banner);
        // Both popups are opened from the same banner before either navigates, modelling two taps
        // in quick succession.
        WebView first = popup(banner);
        WebView second = popup(banner);
        for (WebView click : Arrays.asList(first, second)) {
            // getNextStartedActivity removes the intent it returns, so passing on the second pass
            // proves the second click started its own activity.
            shadowOf(click).getWebViewClient().onPageStarted(click, "https://api.compass.example/click/inline1", null);
            assertEquals("https://api.compass.example/click/inline1", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void adMobCustomEventBannerAndInterstitial() throws Exception {
        // Null is passed for the size, request and extras arguments. Only the context, listener
        // and server parameter (the spot) are used here.
        new CompassAdMobInlineAdapter().requestBannerAd(activity, this, "inline1", null, null, null);
        WebView banner = loaded(() -> (WebView) bannerView);
        assertTrue(page(banner).contains("Compass inline ad 1"));
        WebView.WebViewTransport transport = banner.new WebViewTransport();
        // Same window-creation step as popup(), written inline because the chrome client belongs
        // to the adapter's banner.
        shadowOf(banner).getWebChromeClient().onCreateWindow(banner, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView click = transport.getWebView();
        shadowOf(click).getWebViewClient().onPageStarted(click, "https://api.compass.example/click/inline1", null);
        assertEquals("https://api.compass.example/click/inline1", shadowOf(activity).getNextStartedActivity().getDataString());
        // The adapter reports opened before loaded banner, then clicked once the click URL starts
        // an activity.
        assertEquals(Arrays.asList("opened", "loaded banner", "clicked"), events);

        events.clear();
        CompassAdMobInterstitialAdapter interstitial = new CompassAdMobInterstitialAdapter();
        interstitial.requestInterstitialAd(activity, this, "interstitial1", null, null);
        interstitial.showInterstitial();
        // Returns null until the adapter has added the fragment at android.R.id.content, so loaded
        // keeps polling until then.
        WebView view = loaded(() -> {
            CompassInterstitialFragment shown = (CompassInterstitialFragment) activity.getFragmentManager()
                    .findFragmentById(android.R.id.content);
            return shown == null ? null : shown.getCompassWebView();
        });
        pageFinished(view);
        // Tapping the popup's background view closes the interstitial, just like the close button
        // does.
        activity.getWindow().getDecorView().findViewById(R.id.popupWindowBackground).performClick();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
        // Index 1 because index 0 is the banner request made earlier in the same test.
        assertTrue(servers.received.toString(), servers.received.get(1).contains("spotID=interstitial1"));
    }

    private CompassInlineView inline(String spot) {
        CompassInlineView view = new CompassInlineView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.spotID, spot).build());
        // 1x1 params are a placeholder, and the earlier test shows that a loaded ad resizes them
        // to the response's 320x50.
        activity.addContentView(view, new ViewGroup.LayoutParams(1, 1));
        view.setActivity(activity);
        view.setCallback(this);
        view.callCompassAPI(true);
        return view;
    }

    /** The popup the ad's page opens for a link tap, as the WebView asks its chrome client. */
    private static WebView popup(WebView ad) {
        // WebViewTransport is an inner class, so it is bound to the ad view. The Message targets a
        // main-looper handler, as onCreateWindow expects, and the chrome client puts its new
        // WebView into the transport.
        WebView.WebViewTransport transport = ad.new WebViewTransport();
        shadowOf(ad).getWebChromeClient().onCreateWindow(ad, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        return transport.getWebView();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds, idling the looper and sleeping 20 ms between checks so work
        // posted from server replies can run. The final assert fails with "timed out" if the
        // condition never held.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the view exists and has been given its ad page. */
    private static <V extends WebView> V loaded(Supplier<V> view) throws InterruptedException {
        // Both checks are needed: the supplier may return null early, and page() reads the last
        // loadDataWithBaseURL, which must be non-null.
        await(() -> view.get() != null && shadowOf(view.get()).getLastLoadDataWithBaseURL() != null);
        return view.get();
    }

    private static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static void pageFinished(WebView view) {
        // The shadow WebView never finishes a page, so the SDK's client is called directly and the
        // looper is idled to run whatever it posts.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        idle();
    }

    // Compass forwarder and view callback
    public void onLoadSuccess() { events.add("load"); }
    /**
     * All overloads record the same label and drop the id, so tests check callback order, not
     * which view reported.
     */
    public void onLoadSuccess(int id) { events.add("load"); }
    public void onLoadSuccess(int id, boolean isNeedShow) { events.add("load"); }
    public void onLoadFailure(CompassError.Code code, Throwable t) { events.add("failure " + code); }
    public void onLoadFailure(int id, CompassError.Code code, Throwable t) { events.add("failure " + code); }
    public void onAdClick() { events.add("click"); }
    public void onShow() { events.add("show"); }
    public void onShow(int id) { events.add("show"); }
    public void onAdClosed() { events.add("closed"); }

    // AdMob custom-event listeners
    public void onAdLoaded(View view) { bannerView = view; events.add("loaded banner"); }
    public void onAdLoaded() { events.add("loaded"); }
    public void onAdClicked() { events.add("clicked"); }
    public void onAdOpened() { events.add("opened"); }
    /**
     * No test expects "left" or "failed", so either one appearing makes the list comparisons fail.
     */
    public void onAdLeftApplication() { events.add("left"); }
    public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
}
