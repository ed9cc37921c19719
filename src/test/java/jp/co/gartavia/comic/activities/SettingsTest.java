/*
 * Robolectric tests that open the settings list, the help list and the tutorial screens and follow
 * their taps. tap() finds a row by its caption, clicks it, checks which activity was requested and
 * builds that activity from the intent, so each step drives the next screen directly. Preferences
 * are read and written through the default SharedPreferences, and log output is read back through
 * ShadowLog.
 */
package jp.co.gartavia.comic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.SettingsFragment;
import jp.co.raltato.comic.util.Logger2;

/** Settings list, preference screens, push switch, help list, about, billing inquiry, tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsListOpensPreferenceScreensAndPushSwitch() {
		// Turns logging on so that the session line checked below appears in ShadowLog.
		Logger2.enabled = true;
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// a started screen resumes the measured session
		assertEquals("ActivityTracker session resume", ShadowLog.getLogs().stream().map(l -> l.msg)
				.filter(m -> m.startsWith("ActivityTracker session")).reduce((a, b) -> b).orElse(null));
		ListView list = settings.findViewById(android.R.id.list);
		// item settings only when billing is available (it is not in this app)
		assertEquals(Arrays.asList(s(R.string.app_settings), s(R.string.notifity_settings), s(R.string.about),
				s(R.string.help)), rows(list));

		// Stored and committed before the screen opens, so the list preference shows the entry for
		// the value "2".
		PreferenceManager.getDefaultSharedPreferences(settings).edit()
				.putString(s(R.string.pref_key_color_filter), "2").commit();
		// The started activity hosts its SettingsFragment in android.R.id.content.
		SettingsFragment app = (SettingsFragment) tap(settings, list, R.string.app_settings, AppSettingsActivity.class)
				.getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference filter = (ListPreference) app.findPreference(s(R.string.pref_key_color_filter));
		assertEquals(filter.getEntries()[2], filter.getSummary());
		// auto download of the next volume is offered to subscribers only
		assertEquals(null, app.findPreference(s(R.string.pref_key_auto_download_next_volume)));

		SettingsFragment notify = (SettingsFragment) tap(settings, list, R.string.notifity_settings,
				NotifitySettingsActivity.class).getFragmentManager().findFragmentById(android.R.id.content);
		CheckBoxPreference push = (CheckBoxPreference) notify.findPreference(s(R.string.pref_key_push_notify_disabled));
		ListView prefs = notify.getView().findViewById(android.R.id.list);
		// Clicks by adapter position, taken as the preference's order plus the header count.
		prefs.performItemClick(null, push.getOrder() + prefs.getHeaderViewsCount(), 0);
		// One click checks it, so it was unchecked before.
		assertTrue(push.isChecked());
		// Disabling push is reported as the analytics user property Notification=false.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
				.anyMatch(l -> l.msg.equals("user property Notification=false")));

		Activity about = tap(settings, list, R.string.about, AboutActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.text_infomation)).getText().toString().contains(s(R.string.link_company_text)));
		// The about list has five rows.
		assertEquals(5, ((ListView) about.findViewById(R.id.list_about)).getCount());
	}

	@Test
	public void helpListOpensBillingInquiryPage() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = help.findViewById(android.R.id.list);
		assertEquals(Arrays.asList(s(R.string.faq), s(R.string.manual), s(R.string.question_billing),
				s(R.string.agreement_subscription)), rows(list));

		Activity inquiry = tap(help, list, R.string.question_billing, ZendeskActivity.class);
		// The billing inquiry row loads the support form URL into the web view.
		assertEquals(s(R.string.support_form), shadowOf((android.webkit.WebView) inquiry.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void tutorialViewerPagesToLoginAndBillingTutorialRemembersChoice() {
		Activity tutorial = Robolectric.buildActivity(TutorialViewerActivity.class).setup().get();
		ViewPager pager = tutorial.findViewById(R.id.view_pager);
		// Next moves the pager on by one page.
		page(pager, 0).findViewById(R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		View last = page(pager, 1);
		// The last page hides Next and offers submit instead.
		assertEquals(View.GONE, last.findViewById(R.id.btn_next).getVisibility());
		last.findViewById(R.id.btn_submit).performClick();
		// no member logged in: the login screen comes next
		assertEquals(DokuhaLoginActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		// The tutorial finishes once it hands over to login.
		assertTrue(tutorial.isFinishing());

		Activity store = Robolectric.buildActivity(StoreTutorialViewerActivity.class).setup().get();
		// The store tutorial's first page takes its title from the first item of the titles array.
		assertEquals(store.getResources().getStringArray(R.array.store_tutorial_point_titles)[0], ((TextView) page((ViewPager) store.findViewById(R.id.view_pager), 0)
				.findViewById(R.id.txt_title)).getText().toString());

		Activity billing = Robolectric.buildActivity(BillingTutorialOverlayActivity.class).setup().get();
		// Ticking the box before closing makes the overlay store the billing-notified flag.
		billing.findViewById(R.id.check_disabled).performClick();
		billing.findViewById(R.id.btn_close).performClick();
		assertTrue(billing.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(billing).getBoolean("AppState_key_billing_notified", false));
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Skips header rows; every item after them must be a String caption.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	/** Taps the row with that caption and starts the screen it asks for. */
	private static Activity tap(Activity host, ListView list, int caption, Class<? extends Activity> expected) {
		// Adapter position is the header count plus the caption's row index; a missing caption
		// gives -1 from indexOf.
		int position = list.getHeaderViewsCount() + rows(list).indexOf(s(caption));
		// The position doubles as the child index, which holds only while the rows are laid out
		// from the top.
		list.performItemClick(list.getChildAt(position), position, position);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Robolectric only records the intent, so the requested activity is built and set up here.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static View page(ViewPager pager, int position) {
		// instantiateItem returns the page's fragment, and that fragment's view is the page.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}
}
