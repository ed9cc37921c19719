package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S7: rewarded video loaded through the mediation server, shown in the player, completed and closed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VAMPRewardedTest {
    private HttpServer server;
    private String base;
    private volatile int status;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path + "?" + exchange.getRequestURI().getQuery());
            String body = "";
            int code = 200;
            if (path.equals("/ad")) {
                code = status;
                // Tapjoy's SDK is absent, so mediation falls through to the built-in VAST network.
                body = "{\"type\":\"mediation\",\"noad\":false,\"adnetworks\":["
                        + "{\"id\":\"1\",\"weight\":50,\"network\":\"Tapjoy\",\"unitid\":\"key\",\"params\":{\"placement\":\"v\"}},"
                        + "{\"id\":\"2\",\"weight\":50,\"network\":\"VAMP\",\"unitid\":\"" + base + "/vast\"}]}";
            } else if (path.equals("/vast")) {
                body = "<VAST version=\"3.0\"><Ad><InLine><AdSystem>s</AdSystem><AdTitle>T</AdTitle>"
                        + "<Impression>" + base + "/t/impression</Impression><Creatives><Creative><Linear>"
                        + "<Duration>00:00:05</Duration><TrackingEvents><Tracking event=\"complete\">" + base + "/t/complete</Tracking>"
                        + "</TrackingEvents><MediaFiles><MediaFile type=\"video/mp4\">/movie.mp4</MediaFile></MediaFiles>"
                        + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
            } else if (path.equals("/movie.mp4")) {
                body = "mp4";
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        VAMPConfiguration.getInstance().setMediationUrl(base + "/ad");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void await(List<String> list, String item) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!list.contains(item) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(item + " in " + list, list.contains(item));
    }

    @Test
    public void loadsShowsCompletesAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        VAMP vamp = VAMP.getVampInstance(activity, " P1 ");
        vamp.setVAMPListener(new VAMPListener() {
            public void onReceive(String placementId) { events.add("receive " + placementId); }
            public void onFailedToLoad(VAMPError error) { events.add("failedToLoad " + error); }
            public void onFailedToShow(VAMPError error) { events.add("failedToShow " + error); }
            public void onComplete(String placementId) { events.add("complete " + placementId); }
            public void onClose() { events.add("close"); }
        });
        vamp.setAdvancedListner(new AdvancedListener() { });

        assertFalse(vamp.show());
        await(events, "failedToShow NOT_LOADED_AD");

        status = 404;
        vamp.load();
        await(events, "failedToLoad SERVER_ERROR");
        assertTrue(hits.get(0), hits.get(0).startsWith("/ad?placement=P1&"));

        status = 200;
        vamp.load();
        await(events, "receive P1");
        assertTrue(vamp.isReady());
        assertTrue(vamp.show());
        shadowOf(Looper.getMainLooper()).idle();

        VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        player.onCompleted(0);
        await(events, "complete P1");
        await(hits, "/t/complete?null");
        player.onCtlClickEvent("close_button");
        await(events, "close");
        assertFalse(vamp.isReady());
    }
}
