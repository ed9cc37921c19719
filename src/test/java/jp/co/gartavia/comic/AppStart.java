package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PortalSplashLogoActivity;
import jp.co.gartavia.comic.billing.service.BillingRestoreService;
import jp.co.gartavia.comic.fragments.WebFragment;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.gartavia.comic.stub.StubServers;
import jp.co.raltato.comic.util.CrashReporter;

/**
 * Starts the app as its launcher does, with the stand-in servers running: the manifest's
 * MAIN/LAUNCHER activity, then MainActivity until its first page has loaded. Prints the texts
 * on screen and saves target/screenshots/start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private static final String TOP_URL = "https://api.comic-reader.example/apps/top";
	private StubServers servers;

	@Before
	public void startServers() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void launcherThenMainScreen() throws Exception {
		// Application start: Dagger graph, Volley queue, crash reporting, database (HTTP cache emptied)
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(ComicApplication.getObjectGraph());
		assertNotNull(ComicApplication.getRequestQueue());
		assertTrue(ComicApplication.initialized);
		assertTrue(CrashReporter.enabled);
		assertEquals(null, HttpCache.getCache(TOP_URL));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(PortalSplashLogoActivity.initialized);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		View top = main.findViewById(R.id.container_main);
		long deadline = System.currentTimeMillis() + 15_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (main.getSupportFragmentManager().getFragments().isEmpty() && System.currentTimeMillis() < deadline);
		shadowOf(Looper.getMainLooper()).idle();
		// first page: the portal top in a web view
		WebFragment web = (WebFragment) ((ViewPager) top).getAdapter().instantiateItem((ViewPager) top, 0);
		assertEquals(app.getString(R.string.url_dokuha_top), shadowOf(web.webView).getLastLoadedUrl());

		Set<String> services = new HashSet<>();
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
			services.add(String.valueOf(s.getComponent()));
		}
		assertTrue(services.toString(), services.contains(String.valueOf(new ComponentName(app, BillingRestoreService.class))));

		View decor = main.getWindow().getDecorView();
		ViewGroup tabs = main.findViewById(R.id.container_ex_tab);
		assertEquals(app.getResources().getStringArray(R.array.ex_tab_names).length, tabs.getChildCount());
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			// a dialog has a window of its own: drawn centred over the dimmed screen
			View d = dialog.getWindow().getDecorView();
			printTexts(d);
			canvas.drawColor(0x99000000);
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screenshot: " + out.getAbsolutePath());

		// header: the web icon offers the site's top page in a browser
		main.findViewById(R.id.icon_web_open).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment browser = main.getSupportFragmentManager().findFragmentByTag("browser");
		assertTrue(browser.getArguments().getString("browser_url").contains("utm_term=general"));
		// a tap on the second tab moves the pager there
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) top).getCurrentItem());
	}

	/** Prints the text of every TextView that is on screen. */
	private static void printTexts(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
