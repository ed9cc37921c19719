/*
 * Adds helpers on top of ServerTestBase for tests that drive the app from outside: starting it as
 * the launcher would, building VIEW intents of its command scheme, and creating web members on the
 * stub servers. They read the running application from Robolectric, so they only work inside a
 * Robolectric test.
 */
package jp.co.gartavia.comic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.gartavia.comic.activities.MainActivity;

/** ServerTestBase with the app started as its launcher does, and links of its scheme. */
public abstract class MiscTestBase extends ServerTestBase {
	/** Starts the app as the launcher does: the launcher activity, then the main screen it opens. */
	protected static ActivityController<MainActivity> launchMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher activity's class is looked up from the package manager, so the test follows
		// whatever activity the manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup();
		// The intent the launcher started is reused, so the main screen gets the same extras the
		// launcher gave it.
		Intent next = shadowOf(app).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// With a condition that never holds, this simply runs the main looper for a full second so
		// work posted during startup can finish.
		idleUntil(() -> false, 1_000);
		return main;
	}

	/** A VIEW intent for a command link of the app's scheme, e.g. "toast?message=hi". */
	protected static Intent command(int authority, String pathAndQuery) {
		Application app = RuntimeEnvironment.getApplication();
		// Scheme and authority both come from string resources: an authority text "x" with
		// "toast?message=hi" gives the scheme, then "://x/toast?message=hi".
		return new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.dokuha_command_scheme) + "://"
				+ app.getString(authority) + "/" + pathAndQuery));
	}

	/** Registers a web member (password "pw") on the stand-in server; returns its id. */
	protected static long webMember(String name) throws Exception {
		// The "@" of the address is sent percent-encoded because the body is a form; the id is
		// read from the dokuhaUser object of the reply.
		return call("https://api.comic-service.example/dokuha-users/create", "mail_address=" + name + "%40b.example&password=pw")
				.getJSONObject("dokuhaUser").getLong("dokuha_user_id");
	}
}
