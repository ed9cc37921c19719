package jp.quatevan.compass.smartphone.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** S8: interstitial popup filled from the Compass API, then closed by the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompassInterstitialTest {
    private HttpServer server;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"spot\":\"s1\",\"adtag\":\"<a href='http://x'>AD</a>\",\"imptag\":\"\",\"optionaltags\":\"\","
                    + "\"display\":\"interstitial\",\"width\":\"300\",\"height\":\"250\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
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
    public void showsAdInPopupAndReportsClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        Bundle metaData = new Bundle();
        metaData.putString(CompassHttpAsyncTask.COMPASS_METADATA_KEY_API_URL,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;

        CompassInterstitialFragment.setSpotId("s1");
        CompassInterstitialFragment.setCompassAdListenerForwarder(new CompassAdListenerForwarder() {
            public void onLoadSuccess() { events.add("loadSuccess"); }
            public void onLoadFailure(CompassError.Code code, Throwable t) { events.add("failure " + code); }
            public void onAdClick() { events.add("click"); }
            public void onShow() { events.add("show"); }
            public void onAdClosed() { events.add("closed"); }
        });
        CompassInterstitialFragment fragment = CompassInterstitialFragment.showAd(activity);
        assertNotNull(fragment);

        ShadowWebView.LoadDataWithBaseURL page = null;
        long end = System.currentTimeMillis() + 10000;
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (fragment.getCompassWebView() != null) {
                page = shadowOf(fragment.getCompassWebView()).getLastLoadDataWithBaseURL();
            }
            Thread.sleep(20);
        }
        assertNotNull(page);
        assertTrue(page.data.contains("<div class=\"ad_wrapper\"><a href='http://x'>AD</a></div>"));
        assertTrue(queries.get(0), queries.get(0).contains("spotID=s1"));

        CompassWebView<?> webView = fragment.getCompassWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(Collections.singletonList("show"), events);

        View root = webView.getRootView();
        root.findViewById(R.id.button_close_compass_interstitial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed", events.get(1));
    }
}
