/*
 * Exercises the point tab of MainActivity, using a store account with 50 points saved locally and
 * a pack list loaded through the store menu. It checks the shown balance, packs and account id,
 * the clipboard copy, and the FAQ link. History and takeover pages open inside the point page's
 * own container, and back removes them. The FAQ intent is later reused to load a web page whose
 * comic link closes that page and, once the main screen resumes, opens the comic's volume list.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.activities.StoreConfirmationActivity;
import jp.co.gartavia.comic.fragments.ComicPointFragment;
import jp.co.gartavia.comic.fragments.TabTestBase;
import jp.co.gartavia.comic.fragments.PointHistoryFragment2;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.navigation.MenuNavigator;

/** The point tab shows the balance, the point packs and the account id; its links open history, takeover and FAQ; a comic link in that page opens the comic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class PointTabTest extends MiscTestBase {

	@Test
	public void balancePacksAndLinks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The account is created on the server and saved locally with 50 as the first of
		// setPoints' four values and zero for the rest.
		StoreUser user = StoreUser.create(app);
		user.accountId = call("https://api.manga-app.example/store-user/create", "").getString("account_id");
		user.setPoints(50, 0, 0, 0);
		user.save4();
		// the packs on sale, as the store menu fetched them
		StoreConfirmationActivity menu = Robolectric.buildActivity(StoreConfirmationActivity.class).setup().get();
		new MenuNavigator(menu).handleMenuItem(app.getString(R.string.store_point_purchase));
		assertTrue(idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));

		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		main.findViewById(R.id.container_point).performClick();
		ComicPointFragment tab = (ComicPointFragment) fragment(main, ComicPointFragment.class);
		View page = tab.getView();
		String shown = texts(page);
		// Each substring pins labels and values in their on-screen order, so a reordered or
		// missing value fails the check.
		assertTrue(shown, shown.contains("保有ポイント|50|"));
		assertTrue(shown, shown.contains("|100|120|420|420 points|480|1,100|1,100 points|1,200|2,300|2,300 points|2,400|"));
		assertTrue(shown, shown.contains(app.getString(R.string.store_point_account_id_title) + user.accountId));

		// Tapping the account id container copies the id to the clipboard and confirms with a
		// toast.
		page.findViewById(R.id.container_store_user_id).performClick();
		assertEquals("クリップボードにコピーしました。", ShadowToast.getTextOfLatestToast());
		assertEquals(user.accountId, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());

		// The FAQ link starts HouseAdActivity with url_faq in EXTRA_URL; that intent is kept and
		// reused at the end.
		page.findViewById(R.id.container_tutorial).performClick();
		Intent faq = shadowOf(main).getNextStartedActivity();
		assertEquals(HouseAdActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals(app.getString(R.string.url_faq), faq.getStringExtra(HouseAdActivity.EXTRA_URL));

		// History and takeover open over the point page (not in the header's point counter); back closes them.
		page.findViewById(R.id.container_history).performClick();
		Fragment history = fragment(main, PointHistoryFragment2.class);
		assertTrue(idleUntil(() -> texts(history.getView()).contains("履歴はありません")));
		// Identity comparison: the history view must sit directly in the point page container, not
		// somewhere else in the activity.
		assertTrue(history.getView().getParent() == page.findViewById(R.id.container_point_page));
		// Back is sent as a key event to the activity, which removes the history fragment; its
		// view is null once destroyed.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleUntil(() -> history.getView() == null);
		assertEquals(null, history.getView());

		page.findViewById(R.id.container_inheriting).performClick();
		Fragment takeover = fragment(main, StoreAccountImportActivity.AccountImportFragment.class);
		assertTrue(takeover.getView().getParent() == page.findViewById(R.id.container_point_page));
		// The takeover page shows the locally stored account id.
		assertEquals(user.accountId, ((TextView) takeover.getView().findViewById(R.id.account_id)).getText().toString());

		// a comic link tapped in the in-app page closes it; back on the main screen that comic's volume list opens from the ex-comic info
		HouseAdActivity page2 = Robolectric.buildActivity(HouseAdActivity.class, faq).setup().get();
		WebView web = page2.findViewById(R.id.webview);
		// The web client is installed after setup, so the wait keeps the next line from reading a
		// null client.
		assertTrue(idleUntil(() -> shadowOf(web).getWebViewClient() != null));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comicreader://command/comic/103");
		assertTrue(page2.isFinishing());
		// Pausing and resuming the main activity, then calling AppStart.host with an empty set,
		// lets the main screen act on the link the page handled.
		started.pause().resume();
		AppStart.host((android.app.Application) app, main, new java.util.HashSet<>());
		Fragment volumes = fragment(main, VolumeListFragment.class);
		assertTrue(texts(volumes.getView()), texts(volumes.getView()).contains("Paper Moon Letters"));
		// The volume list's title depends on the ex-comic request for comic 103, which must appear
		// in the servers' request log.
		assertTrue(servers.received.contains("GET api.comic-reader.example/comic-masters/ex-comic/103"));
	}

	/**
	 * Keeps the last matching fragment that has a view; the one-element array lets the lambda set
	 * the result, and it stays null if nothing matches before idleUntil gives up.
	 */
	private static Fragment fragment(MainActivity main, Class<?> type) throws InterruptedException {
		Fragment[] found = new Fragment[1];
		idleUntil(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
