package jp.co.gartavia.comic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.gartavia.comic.activities.MainActivity;

/** ServerTestBase with the app started as its launcher does, links of its scheme, and form posts. */
public abstract class MiscTestBase extends ServerTestBase {
	/** Starts the app as the launcher does: the launcher activity, then the main screen it opens. */
	protected static ActivityController<MainActivity> launchMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		idleUntil(() -> false, 1_000);
		return main;
	}

	/** A VIEW intent for a command link of the app's scheme, e.g. "toast?message=hi". */
	protected static Intent command(int authority, String pathAndQuery) {
		Application app = RuntimeEnvironment.getApplication();
		return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.dokuha_command_scheme) + "://"
				+ app.getString(authority) + "/" + pathAndQuery));
	}

	/** A form POST to a stand-in server, as a registration from another device would send it. */
	protected static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
