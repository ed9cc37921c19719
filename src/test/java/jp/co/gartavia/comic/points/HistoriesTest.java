/*
 * Checks three history screens against entries the test writes straight to the servers. Reader
 * points are reached through the member point menu, and the test follows that route to the started
 * intent. Store points first need an account, which the store history screen creates itself. That
 * account then gets two entries, and a freshly built screen must list them newest first. Item
 * history uses the ticket account stored in the takeover preferences.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ItemHistoryActivity;
import jp.co.gartavia.comic.activities.PointHistoryActivity;
import jp.co.gartavia.comic.activities.StorePointHistoryActivity;
import jp.co.gartavia.comic.activities.UsePointActivity;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;

/** Reader point (from the member point menu), store point and item histories as the server keeps them, newest store entry first. */
@RunWith(RobolectricTestRunner.class)
public class HistoriesTest extends MiscTestBase {

	@Test
	public void readerStoreAndItemHistories() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Reader points: a reward movie adds 1, a gift code exchange would need 500 (refused, no entry).
		long id = call("https://api.comic-service.example/dokuha-users/create",
				"mail_address=h%40mail.example&password=secret1").getJSONObject("dokuhaUser").getLong("dokuha_user_id");
		call("https://api.comic-app.example/member-users/point-add", "dokuha_user_id=" + id + "&operation_detail_id=1");
		DokuhaUser.create(app, id, "h@mail.example", "secret1").save2();
		// opened from the member point screen's menu
		Activity use = Robolectric.buildActivity(UsePointActivity.class).setup().get();
		AdapterView<?> menu = use.findViewById(R.id.list_settings);
		// The history row is found by its label, so the test does not depend on the menu's order.
		int row = 0;
		while (!use.getString(R.string.member_point_history).equals(menu.getItemAtPosition(row))) {
			row++;
		}
		// A null view is enough because performItemClick passes the position and id on to the
		// list's item click listener.
		menu.performItemClick(null, row, row);
		Intent open = shadowOf(use).getNextStartedActivity();
		assertEquals(PointHistoryActivity.class.getName(), open.getComponent().getClassName());
		// Building the history activity from the started intent passes along whatever extras the
		// menu put into it.
		Activity reader = Robolectric.buildActivity(PointHistoryActivity.class, open).setup().get();
		assertTrue(idleUntil(() -> texts(reader.getWindow().getDecorView()).contains("+1pt")));
		assertTrue(texts(reader.getWindow().getDecorView()).contains("Reward|"));

		// Store points: no account yet, so the screen opens one, then lists its history.
		Activity first = Robolectric.buildActivity(StorePointHistoryActivity.class).setup().get();
		// No store account is stored yet, so the screen creates one; the test waits for it and
		// reads its id before changing it on the server.
		assertTrue(idleUntil(() -> StoreUser.load(app) != null));
		String account = StoreUser.load(app).accountId;
		assertTrue(idleUntil(() -> texts(first.getWindow().getDecorView()).contains("履歴はありません")));
		// One grant of 3 points, then a 40-point purchase; the later entry, -40pt, must come
		// before +3pt in the shown text.
		call("https://api.manga-app.example/store-user/point-add", "account_id=" + account + "&operation_detail_id=1&add_type=special");
		call("https://api.manga-app.example/comic-list/buy", "account_id=" + account + "&operation_detail_id=2&comic_id=10302");
		// A new activity is built so the history is fetched again after the two server changes.
		Activity store = Robolectric.buildActivity(StorePointHistoryActivity.class).setup().get();
		assertTrue(idleUntil(() -> texts(store.getWindow().getDecorView()).contains("-40pt")));
		String shown = texts(store.getWindow().getDecorView());
		assertTrue(shown, shown.indexOf("-40pt") < shown.indexOf("+3pt"));
		assertTrue(shown, shown.contains(store.getString(R.string.point_history_title)));

		// Reading tickets of the takeover account entered in the item settings.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_key_takeover_id), "u1")
				.putString(app.getString(R.string.pref_key_takeover_password), "p1").commit();
		// A purchase log of 3 items for u1, the account that ItemHistoryActivity reads from the
		// takeover preferences written just above.
		call("http://3.test.api.sample.example/?r=appUserMaster%2FitemLog",
				"user_id=u1&password=p1&item_id=item1&item_num=3&action_type=1&item_log_date=2026-01-02%2003:04:05");
		Activity items = Robolectric.buildActivity(ItemHistoryActivity.class).setup().get();
		assertTrue(idleUntil(() -> texts(items.getWindow().getDecorView()).contains("3枚")));
		assertTrue(texts(items.getWindow().getDecorView()).contains(items.getString(R.string.purchase)));
	}
}
