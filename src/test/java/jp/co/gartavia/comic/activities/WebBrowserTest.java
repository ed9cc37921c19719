/*
 * Drives four in-app web screens under Robolectric and checks what each one loads or starts. Each
 * test builds its activity from an intent, then waits with idleUntil on the shadow WebView or the
 * fragment manager. It then reads back the loaded URL or HTML, the started intents or the
 * finishing state. The house-ad and header-icon tests rely on requests answered through
 * ServerTestBase, and the store account read back is the one the screen created while opening.
 */
package jp.co.gartavia.comic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;

/** In-app browser pages (house ad / web page, maintenance notice, carrier error page). */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest extends ServerTestBase {

    /**
     * The loaded URL gets the query of a device with no member logged in (isLogin=false,
     * dokuha_user_id=-1) and then the store account id. The account is read only after loading,
     * because opening the page is what creates it.
     */
    @Test
    public void houseAdPageCreatesStoreUserAndLoadsUrlWithAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseAdActivity.class)
                .putExtra(HouseAdActivity.EXTRA_URL, "http://www.comic-site.example/faq")
                .putExtra(HouseAdActivity.EXTRA_TITLE, "FAQ");
        HouseAdActivity activity = Robolectric.buildActivity(HouseAdActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        // Loading is asynchronous, so the last loaded URL is polled rather than read right after
        // setup.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        String account = StoreUser.load(activity).accountId;
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.comic-site.example/faq?isLogin=false&dokuha_user_id=-1"));
        assertTrue(url, url.contains("account_id=" + account));
        assertEquals("FAQ", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void maintenanceNoticeOpensOnceWithMessage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MaintenanceActivity.start(from, "maint");
        // The second start comes while the first notice is pending, so only one intent is
        // recorded, and it carries the first message, "maint".
        MaintenanceActivity.start(from, "again");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNull(shadowOf(from).getNextStartedActivity());

        MaintenanceActivity shown = Robolectric.buildActivity(MaintenanceActivity.class, started).setup().get();
        assertEquals("maint", ((TextView) shown.findViewById(R.id.text_mentenance_description)).getText().toString());
        // Closing the notice finishes the activity.
        shown.findViewById(R.id.btn_close).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void carrierErrorPageNeedsBody() throws Exception {
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), CarrierErrorActivity.class).putExtra("title", "t");
        // Without a "body" extra the screen finishes during onCreate, so only create() is run.
        assertTrue(Robolectric.buildActivity(CarrierErrorActivity.class, bad).create().get().isFinishing());

        // Keeps the title from the rejected intent and adds the HTML body, which is expected as
        // the data passed to loadDataWithBaseURL.
        Intent good = new Intent(bad).putExtra("body", "<p>x</p>");
        CarrierErrorActivity activity = Robolectric.buildActivity(CarrierErrorActivity.class, good).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>x</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void headerWebIconOffersSiteInBrowser() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.icon_web_open).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("browser") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
        dialog.getDialog().findViewById(R.id.btn_top).performClick();

        Intent view;
        // Other activities may be started before the browser choice, so this drains them and stops
        // at the first ACTION_VIEW intent. If none was started, view is null and the next line
        // fails the test.
        while ((view = shadowOf(activity).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
        }
        assertEquals("www.comic-site.example", view.getData().getHost());
        // The site link opened from the header carries utm_term=general.
        assertEquals("general", view.getData().getQueryParameter("utm_term"));
    }
}
