package jp.co.d.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** S5: an inline spot loads its environment from the spot API and shows the creative in a container. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdEnvironmentTest {
    private static final String CREATIVE = "<html><script>function ShowAdBefore(a){document.title=a;}</script>AD</html>";
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @After
    public void stop() {
        AdEnvironment.destroy();
        server.stop(0);
    }

    @Test
    public void inlineSpotShowsCreativeAndFailedSpotReportsError() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/apiRich/ad_spot_environment.ashx", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            byte[] body = ("cb({\"html\":\"" + CREATIVE.replace("\"", "\\\"") + "\",\"baseUrl\":\"http://ad.example/\","
                    + "\"width\":320,\"height\":50,\"spotCount\":1});").getBytes("UTF-8");
            exchange.sendResponseHeaders(query.contains("asid=bad") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AdEnvironment.setApiOrigin("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AdEnvironment.registerInlineSpot(activity, "pub", "media", "s1");
        AdEnvironment.registerInlineSpot(activity, "pub", "media", "bad");
        AdEnvironment.spots.get("s1").listener = new Recorder("s1");
        AdEnvironment.spots.get("bad").listener = new Recorder("bad");
        AdEnvironment.start("s1");
        AdEnvironment.start("bad");
        AdEnvironment.showAd(activity, "s1", container);

        AdBase spot = AdEnvironment.spots.get("s1");
        for (int i = 0; i < 100 && (spot.slots.isEmpty() || events.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdWebView view = spot.slots.get(0).webView;
        ShadowWebView web = shadowOf(view);
        assertEquals(CREATIVE, web.getLastLoadDataWithBaseURL().data);
        web.getWebViewClient().onPageFinished(view, "http://ad.example/");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(queries.contains("pid=pub&mid=media&asid=s1"));
        assertEquals(1, container.getChildCount());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:ShowAdBefore('{"));
        assertEquals("[bad:error NETWORK, s1:loaded]", events.toString());
    }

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
        public void onError(ErrorCode2 error) {
            events.add(spot + ":error " + error);
        }
    }
}
