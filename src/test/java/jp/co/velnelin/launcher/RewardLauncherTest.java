package jp.co.velnelin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import jp.co.CAReward_Ack.AckConfig;
import jp.co.CAReward_Ack.AckParams;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.util.AppContextHolder;
import jp.co.cyberagent.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S9: the SDK reports ready, RewardLauncher opens the offerwall screen; the util library keeps typed preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardLauncherTest {

    @Test
    public void readyOpensOfferwallWithSettings() {
        Application app = RuntimeEnvironment.getApplication();
        RewardLauncher launcher = new RewardLauncher();
        RewardLauncher.appContext = app;
        RewardLauncher.ackConfig = AckConfig.init(app, launcher);
        RewardLauncher.url = "http://offerwall.example/index.php";
        RewardLauncher.title = "T";
        RewardLauncher.buttonGravity = "right";
        AckParams.session.userId = "42";

        RewardLauncher.ackConfig.request();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CARMIntent.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("show_navi", false));
        assertEquals("T", started.getStringExtra("title"));
        assertFalse(started.hasExtra("dpid"));

        CARMIntent screen = Robolectric.buildActivity(CARMIntent.class, started).setup().get();
        Uri loaded = Uri.parse(shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl());
        assertEquals("offerwall.example", loaded.getHost());
        assertEquals("42", loaded.getQueryParameter("user_id"));

        AppContextHolder.setContext(app);
        assertTrue(Preferences.setLong("k", 5));
        assertEquals("5", Preferences.getString("k"));
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
