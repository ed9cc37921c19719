/*
 * Starts a fresh set of stub servers before each test and stops them after, so each test sees only
 * its own recorded requests. Tests wait for asynchronous work with idleUntil, which drives
 * Robolectric's main looper in small steps. call makes direct HTTP or HTTPS requests to set up
 * server-side state, and texts flattens the visible text of a view tree for assertions.
 */
package jp.co.gartavia.comic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import jp.co.gartavia.comic.stub.StubServers;

/** The stand-in servers around each test of the app's jobs, the wait for what they answer, calls for a test's preconditions, the texts on screen. */
public abstract class ServerTestBase {
	protected StubServers servers;

	@Before
	public void startServers() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** Runs the main looper (Volley delivers there) until done holds or 10 s pass. */
	protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		return idleUntil(done, 10_000);
	}

	/** Runs the main looper until done holds or millis pass, then once more for what the last step posted. */
	protected static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		// Each pass runs all due main-looper tasks, then sleeps 10 ms so work on other threads can
		// post its results.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// This final idle runs tasks posted by the step that made done true, or by the last step
		// before the deadline.
		shadowOf(Looper.getMainLooper()).idle();
		// The condition is checked again, so a caller can assert on a timeout; with a never-true
		// supplier the method just idles for millis.
		return done.getAsBoolean();
	}

	/** A request to a stand-in server (GET, or POST of a form body), for a test's preconditions. */
	protected static JSONObject call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c instanceof HttpsURLConnection) {
			// Initialising the factory with a null KeyStore uses the JVM's default trust store,
			// and the HTTPS connection gets a TLS context built from it.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			((HttpsURLConnection) c).setSSLSocketFactory(context.getSocketFactory());
		}
		if (form != null) {
			// Setting doOutput makes HttpURLConnection send a POST; without a form the request
			// stays a GET.
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// The URL is the failure message, so a failed precondition names its endpoint.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The visible texts under v, joined with '|'. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view drops its whole subtree, visible children included.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; every text appended, the last one too, is followed by '|'.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
