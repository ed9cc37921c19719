/*
 * Covers RewardLauncher's path from init and request to the offerwall activity and its page, and
 * then a small utility library. The first test starts and stops its own StubServers and sets the
 * static AckParams and RewardLauncher fields. It then follows the started CARMIntent activity
 * until its WebView gets HTML, and the asserted request shows how those fields and the init
 * arguments become query parameters. The second test is synchronous and only needs
 * AppContextHolder set to the application.
 */
package jp.co.velnelin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import jp.co.CAReward_Ack.AckParams;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.permission.LocationPermissions;
import jp.co.cyberagent.util.AppContextHolder;
import jp.co.cyberagent.util.JsonChecks;
import jp.co.cyberagent.util.JsonValue;
import jp.co.cyberagent.util.ParamBag;
import jp.co.cyberagent.util.Preferences;
import jp.co.gartavia.comic.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** RewardLauncher opens the CA Reward offerwall page (stand-in) once the SDK reports ready; the utility library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardLauncherTest {

    @Test
    public void launcherOpensOfferwallPage() throws Exception {
        StubServers servers = StubServers.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AckParams.session.mediaId = "YOUR_MEDIA_ID";
            AckParams.session.userId = "42";
            AckParams.appKey = "YOUR_APP_KEY";
            RewardLauncher.title = "Offers";
            RewardLauncher.init(app, "YOUR_OWNER_ID",
                    "http://car.mobadme.jp/spg/spnew/YOUR_OWNER_ID/YOUR_MEDIA_ID/index.php", "YOUR_API_KEY").request();
            // Runs what request() posted to the main thread, which starts the offerwall activity.
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(CARMIntent.class.getName(), started.getComponent().getClassName());
            // The start intent asks for navigation and carries no dpid extra.
            assertTrue(started.getBooleanExtra("show_navi", false));
            assertFalse(started.hasExtra("dpid"));

            // Robolectric does not launch started activities itself, so the screen is built from
            // the captured intent.
            CARMIntent screen = Robolectric.buildActivity(CARMIntent.class, started).setup().get();
            WebView web = findWebView(screen.getWindow().getDecorView());
            // At most 200 rounds, each sleeping 20 ms and moving the looper clock by 20 ms, until
            // the page HTML arrives.
            for (int i = 0; i < 200 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
            // The message prints the page when the check fails.
            assertTrue(page, page.contains("User 42") && page.contains("Install the puzzle game: 100 points"));
            // The base URL from init gets m_id, m_owner_id, user_id, api_key and app_key appended
            // in this order.
            assertTrue(servers.received.toString(), servers.received.contains("GET car.mobadme.jp/spg/spnew/YOUR_OWNER_ID/"
                    + "YOUR_MEDIA_ID/index.php?m_id=YOUR_MEDIA_ID&m_owner_id=YOUR_OWNER_ID&user_id=42&api_key=YOUR_API_KEY&app_key=YOUR_APP_KEY"));
        } finally {
            // Stopping in finally keeps the stubs from outliving a failed assertion.
            servers.stop();
        }
    }

    /** Preferences, JSON checks, parameter maps and permission checks as the library's own callers use them. */
    @Test
    public void utilityLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        // The static Preferences calls below read the context set here.
        AppContextHolder.setContext(app);
        // A long 5 reads back as the string "5" and as true.
        assertTrue(Preferences.setLong("k", 5));
        assertEquals("5", Preferences.getString("k"));
        assertTrue(Preferences.getBoolean("k"));
        assertTrue(Preferences.setJson("j", new JsonValue("{\"a\":1}")));
        assertEquals("{\"a\":1}", Preferences.getJson("j").toJson().toString());
        // A key never set gives null from getJson.
        assertNull(Preferences.getJson("missing"));

        assertTrue(JsonChecks.isJsonArray("[1]"));
        assertFalse(JsonChecks.isJsonObject("5"));

        ParamBag bag = new ParamBag();
        bag.putLong("n", -42);
        // A null string is stored so that getString returns "" rather than the default "x".
        bag.putStringValue("s", null);
        bag.putValue("v", new JsonValue("[1,2]"));
        assertEquals(-42, bag.getLong("n"));
        // A missing key reads as 0.
        assertEquals(0, bag.getInt("missing"));
        assertEquals("", bag.getString("s", "x"));
        assertTrue(bag.isJson("v"));
        // isJson is true only for the value put as a JsonValue.
        assertFalse(bag.isJson("n"));

        // Reports false until both the coarse and the fine location permission are granted.
        assertFalse(LocationPermissions.hasLocationPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationPermissions.hasLocationPermissions());
    }

    private static WebView findWebView(View view) {
        // Depth-first search in child order; the first WebView found wins, and null means there is
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
