/*
 * Launches the app as the launcher would and records what the first screen shows.
 * launcherThenMainScreen resolves the manifest's launch intent, checks that the splash hands over
 * to MainActivity and waits for its first fragment. It then calls host, which repeatedly drains
 * the main looper and does the system's work: it starts the app's services, runs DownloadManager
 * requests through deliverDownloads and brings up started activities. The top activity is laid
 * out, its visible texts are printed and it is drawn to a PNG; drawWebPages paints each visible,
 * uncovered WebView's page text into its place. host, deliverDownloads and newReaderDevice are
 * public statics, so other tests can have the system's part played or start from a fresh reader
 * device.
 */
package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import io.realm.Realm;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PortalSplashLogoActivity;
import jp.co.gartavia.comic.billing.service.BillingRestoreService;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.download.DownloadHelper;
import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.WebFragment;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.raltato.comic.util.CrashReporter;

/**
 * Starts the app as its launcher does, with the stand-in servers running: the manifest's
 * MAIN/LAUNCHER activity, then MainActivity until its first page has loaded. Prints the texts
 * on screen and saves target/screenshots/start.png. Run: mvn -B test -Dtest=AppStart
 * [-Dstart.uri=comicreader://command/comic/101] (a link of the app's scheme opens the screen it names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServerTestBase {
	/**
	 * Key under which the HTTP cache would hold the portal top; at start the emptied cache must
	 * have no entry for it.
	 */
	private static final String TOP_URL = "https://api.comic-reader.example/apps/top";
	@Test
	public void launcherThenMainScreen() throws Exception {
		// Application start: Dagger graph, Volley queue, crash reporting, database (HTTP cache emptied)
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(ComicApplication.getObjectGraph());
		assertNotNull(ComicApplication.getRequestQueue());
		assertTrue(ComicApplication.initialized);
		assertTrue(CrashReporter.enabled);
		assertEquals(null, HttpCache.getCache(TOP_URL));

		// The activity class comes from the manifest's MAIN/LAUNCHER entry rather than a fixed
		// class, so the test follows whatever the manifest names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(PortalSplashLogoActivity.initialized);
		assertTrue(splash.isFinishing());
		// Robolectric queues the intent the splash started instead of launching it, so the test
		// builds MainActivity from it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
		MainActivity main = controller.get();
		View top = main.findViewById(R.id.container_main);
		// Waits at most 15 s of wall-clock time, idling every 20 ms, until the fragment manager
		// holds any fragment; the sleeps give background work time to deliver.
		long deadline = System.currentTimeMillis() + 15_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (main.getSupportFragmentManager().getFragments().isEmpty() && System.currentTimeMillis() < deadline);
		// One more idle runs whatever the final loop iteration posted.
		shadowOf(Looper.getMainLooper()).idle();
		// first page: the portal top in a web view
		WebFragment web = (WebFragment) ((ViewPager) top).getAdapter().instantiateItem((ViewPager) top, 0);
		assertEquals(app.getString(R.string.url_dokuha_top), shadowOf(web.webView).getLastLoadedUrl());

		// -Dstart.uri=comicreader://command/... opens the screen the link names, as the system hands it to MainActivity
		String uri = System.getProperty("start.uri", "");
		if (!uri.isEmpty()) {
			// newIntent delivers the VIEW intent to the MainActivity that is already running.
			controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		Set<String> services = new HashSet<>();
		// host may bring up further activities, so screen is whatever is on top afterwards;
		// services collects every app service started on the way, and BillingRestoreService must
		// be among them.
		Activity screen = host(app, main, services);
		assertTrue(services.toString(), services.contains(BillingRestoreService.class.getName()));
		View decor = screen.getWindow().getDecorView();
		// the frame's layout pass, which the paused clock has not run yet
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With native graphics mode set on the class, this canvas really rasterizes the views into
		// the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		drawWebPages(decor, canvas);
		if (dialog != null && dialog.isShowing()) {
			// a dialog has a window of its own: drawn centred over the dimmed screen
			View d = dialog.getWindow().getDecorView();
			printTexts(d);
			canvas.drawColor(0x99000000);
			// Centres the dialog; for example, a 720 px wide screen and a 600 px wide dialog give
			// an x offset of (720 - 600) / 2 = 60.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File out = new File("target/screenshots/start.png");
		// Creates the screenshot directory if it is missing; PNG is lossless, so the quality value
		// has no effect.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
		if (!uri.isEmpty()) {
			return;
		}

		ViewGroup tabs = main.findViewById(R.id.container_ex_tab);
		// The tab bar has one child per name in ex_tab_names.
		assertEquals(app.getResources().getStringArray(R.array.ex_tab_names).length, tabs.getChildCount());
		// header: the web icon offers the site's top page in a browser
		main.findViewById(R.id.icon_web_open).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment browser = main.getSupportFragmentManager().findFragmentByTag("browser");
		// The browser dialog is found by its fragment tag, and the URL it was given carries
		// utm_term=general.
		assertTrue(browser.getArguments().getString("browser_url").contains("utm_term=general"));
		// its message is as wide as the dialog, not as its close icon
		Dialog browserDialog = ((DialogFragment) browser).getDialog();
		assertTrue(browserDialog.findViewById(R.id.dialog_text).getWidth() > browserDialog.findViewById(R.id.dialog_menu_close).getWidth());
		// a tap on the second tab moves the pager there
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) top).getCurrentItem());
		// a swipe back to the first page moves the tab highlight with it
		((ViewPager) top).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.tab_id_top), main.getCurrentTabId());
	}

	/**
	 * Plays the system's part until the app is quiet: runs the app's services it started, performs its
	 * DownloadManager requests (Robolectric's only records them) and reports them complete, and brings
	 * up each activity it starts. Returns the activity on top.
	 */
	public static Activity host(Application app, Activity top, Set<String> services) throws Exception {
		// Up to 30 rounds; each first idles 25 times with 20 ms sleeps (about half a second), then
		// delivers pending downloads, starts queued services and brings up one queued activity. A
		// round in which none of these happened ends the loop; otherwise it returns after the 30th
		// round anyway.
		for (int round = 0; round < 30; round++) {
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			boolean busy = deliverDownloads(app);
			// Drains every queued service intent; the loop's update sets busy after each one. Only
			// components in the app's own package are built, and the rest are consumed and
			// ignored.
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; busy = true) {
				if (s.getComponent() != null && s.getComponent().getPackageName().equals(app.getPackageName())) {
					services.add(s.getComponent().getClassName());
					Class<?> type = Class.forName(s.getComponent().getClassName());
					// Each service is created afresh and given one start command with flags 0 and
					// the round number as its start id.
					Robolectric.buildService(type.asSubclass(Service.class), s).create().startCommand(0, round);
				}
			}
			// Only one activity is taken per round; because busy is set, a further queued one is
			// taken in the next round.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				Class<?> type = Class.forName(next.getComponent().getClassName());
				top = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().visible().get();
				busy = true;
			}
			if (!busy) {
				break;
			}
		}
		return top;
	}

	/**
	 * A new device for the reader: DownloadHelper keeps the first DownloadManager it sees (each test has a new application),
	 * pages are stored encrypted with the device id, and a new process has an empty Realm, no server shelf yet and sends its
	 * first last-page event.
	 */
	public static void newReaderDevice(Context app) throws Exception {
		Realm.init(app);
		ComicContentManager.bookshelf = null;
		LastPageFragment.resetLastPageLog();
		// The instance field is private and static, so it is cleared by reflection; the next use
		// builds a helper over the current application's DownloadManager.
		java.lang.reflect.Field helper = DownloadHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		// A fixed ANDROID_ID, so the device id that pages are encrypted with is the same on every
		// run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	/** Downloads each request DownloadManager holds that is not yet done into its destination, then broadcasts its completion. */
	public static boolean deliverDownloads(Application app) throws Exception {
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		boolean delivered = false;
		// Treats request ids as running from 0 up to getRequestCount() - 1.
		for (long id = 0; id < dm.getRequestCount(); id++) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
			// Requests already marked successful are skipped, so across host's rounds each one is
			// fetched and broadcast only once.
			if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			URLConnection c = new URL(request.getUri().toString()).openConnection();
			// Copies the request's headers onto the real connection, so the server sees what the
			// app asked DownloadManager to send.
			for (Pair<String, String> header : request.getRequestHeaders()) {
				c.setRequestProperty(header.first, header.second);
			}
			File file = new File(request.getDestination().getPath());
			file.getParentFile().mkdirs();
			// Reads the whole body into memory and writes it over any existing file; an HTTP error
			// status makes getInputStream throw, which fails the caller.
			try (InputStream in = c.getInputStream()) {
				Files.write(file.toPath(), in.readAllBytes());
			}
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			// The broadcast carries the download id and is limited to the app's package, as a
			// completion notice would be.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
			// Idles, so the app's receiver handles this completion before the next request is
			// fetched.
			shadowOf(Looper.getMainLooper()).idle();
			delivered = true;
		}
		// host counts a round as busy when this is true.
		return delivered;
	}

	/** Robolectric's WebView draws nothing: as a text browser would, draws the loaded page's text into its place and prints it. */
	private static void drawWebPages(View v, Canvas canvas) throws Exception {
		if (v instanceof WebView && v.isShown() && !covered(v) && shadowOf((WebView) v).getLastLoadedUrl() != null) {
			String html;
			// The shadow keeps only the URL, so the page is fetched again to get its text.
			try (InputStream in = new URL(shadowOf((WebView) v).getLastLoadedUrl()).openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Rect r = new Rect();
			// Robolectric's WebView keeps a zero size: its place is its parent's, which it fills
			((View) v.getParent()).getGlobalVisibleRect(r);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			canvas.drawRect(r, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(32);
			// Text starts 48 px below the top, and each line moves down 44 px; lines at or past
			// the bottom are neither drawn nor printed. A 640 px tall area starting at 0 fits
			// lines at 48, 92, up to 620, which makes 14 lines.
			float y = r.top + 48;
			// Drops the head block, turns br and closing h, p, li and a tags into line breaks, and
			// strips all other tags; entities are left as they are.
			for (String line : html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<(br|/h\\d|/p|/li|/a)>", "\n")
					.replaceAll("<[^>]*>", "").split("\n")) {
				if (!line.isBlank() && y < r.bottom) {
					System.out.println("web: " + line.trim());
					canvas.drawText(line.trim(), r.left + 24, y, paint);
					y += 44;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawWebPages(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}

	/** Whether a view drawn later over it (a visible sibling of it or of a parent in a FrameLayout, or a pager's decor view, with a background or content) hides it. */
	private static boolean covered(View v) {
		// Walks from the view up to the root; at each level only siblings after it in the parent's
		// child order are checked, since those draw later.
		for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
			ViewGroup p = (ViewGroup) c.getParent();
			for (int i = p.indexOfChild(c) + 1; i < p.getChildCount(); i++) {
				View s = p.getChildAt(i);
				// A later sibling hides the view only if it is visible, has a height, sits in a
				// FrameLayout or is a ViewPager decor view, and has a background or children; an
				// empty, transparent overlay does not count.
				if (s.getVisibility() == View.VISIBLE && s.getHeight() > 0
						&& (p instanceof FrameLayout || p instanceof ViewPager && ((ViewPager.LayoutParams) s.getLayoutParams()).isDecor)
						&& (s.getBackground() != null || s instanceof ViewGroup && ((ViewGroup) s).getChildCount() > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Prints the text of every TextView that is on screen. */
	private static void printTexts(View v) {
		// A view that is not shown, or has no visible area, is skipped together with its whole
		// subtree.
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
