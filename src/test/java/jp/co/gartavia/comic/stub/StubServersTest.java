package jp.co.gartavia.comic.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stand-in servers answer the app's host names (pom argLine: hosts file + trust store). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServersTest {
    private StubServers servers;

    @Before
    public void start() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void httpRouteAndHttpsPurchaseLowerPoints() throws Exception {
        JSONArray premium = new JSONArray(fetch("http://3.test.api.sample.example?r=comic%2Fpremium&osType=android", null));
        assertEquals(101, premium.getJSONObject(0).getLong("comic_master_id"));

        String account = new JSONObject(fetch("https://api.manga-app.example/store-user/create", "")).getString("account_id");
        JSONObject after = new JSONObject(fetch("https://api.manga-app.example/comic-list/buy",
                "account_id=" + account + "&operation_detail_id=2&comic_id=10302"));
        assertEquals(50 - 40, after.getDouble("currentPoint"), 0);
        String bought = fetch("https://api.manga-app.example/store-users/volumes/" + account, null);
        assertTrue(bought, new JSONObject(bought).getJSONArray("store").getJSONObject(0).getLong("comic_id") == 10302);
    }

    /** GET, or POST of a form body; https goes through a context trusting the platform store, as the app's does. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c instanceof HttpsURLConnection) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) c).setSSLSocketFactory(context.getSocketFactory());
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
