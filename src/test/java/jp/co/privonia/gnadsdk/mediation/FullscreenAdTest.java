package jp.co.privonia.gnadsdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jp.co.privonia.gnadsdk.adaptee.Environment2;
import jp.co.privonia.gnadsdk.common.SdkException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S6: a fullscreen interstitial asks the zone API, mediates the zone's networks and reports the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullscreenAdTest {
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void zoneWithoutUsableNetworkFailsAndShowBeforeLoadIsRefused() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sm", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "{\"zones\":[{\"zoneid\":1,\"zone_type\":10,\"limit\":0,\"mediation_adnws\":\"[{\\\"adnw_name\\\":\\\"Net\\\",\\\"class_name\\\":\\\"NoSuchAdapter\\\"}]\"}]}"
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Environment2.getInstance().testMode = true;
        Environment2.getInstance().sdkBaseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/sm";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FullscreenAd ad = new FullscreenAd("1", activity);
        ad.setListener(new FullscreenAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(SdkException e) {
                events.add(e.getAdNetworkName() + " " + e.getErrorCode());
            }
        });
        assertFalse(ad.showAd());
        assertTrue(ad.loadAd());
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[Privonia 10511, Net 81011]", events.toString());
        Uri request = Uri.parse("http://h/sm?" + queries.get(0));
        assertEquals("1", request.getQueryParameter("zoneid"));
        assertEquals("5.1.1", request.getQueryParameter("ver"));
        assertFalse(ad.hasAvailableAd());
    }
}
