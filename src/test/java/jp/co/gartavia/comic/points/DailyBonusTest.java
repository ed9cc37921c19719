/*
 * Checks the once-a-day login bonus on the main screen. The first MainActivity start shows a
 * dialog fragment tagged "stamp" and records the day's stamp at once. Closing the dialog clears
 * the launch preference, so a second MainActivity shows no stamp. Finally the billing state's date
 * rule is checked against a 05:00 day boundary.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.StampDao;
import jp.co.gartavia.comic.billing.rule.DateRule;
import jp.co.raltato.comic.util.Preferences;

/** The first start of the day shows the login bonus and records the stamp; once closed it stays away that day; the stamp resets at 05:00. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest extends MiscTestBase {

	@Test
	public void loginBonusOncePerDay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment is added asynchronously and its dialog exists only once it is shown, so the
		// wait covers both.
		assertTrue(idleUntil(() -> stamp(main) != null && stamp(main).getDialog() != null));
		DialogFragment bonus = stamp(main);
		View content = bonus.getDialog().getWindow().getDecorView();
		assertTrue(texts(content), texts(content).contains("ログインボーナスを獲得しました"));
		// canGrant() is already false while the dialog is still open, so the stamp is recorded
		// when it is shown, not when it is closed.
		assertFalse("today's stamp is recorded", StampDao.getInstance(app).canGrant());

		content.findViewById(R.id.btn_close).performClick();
		idleUntil(() -> stamp(main) == null);
		assertNull(stamp(main));
		assertFalse(new Preferences(app).getBoolean(R.string.pref_key_launch_daily_loging, true));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test waits for the point container so the new screen has finished its start before
		// asserting that no stamp fragment was added.
		idleUntil(() -> again.findViewById(R.id.container_point) != null);
		assertNull(stamp(again));

		// The stamps' day starts at 05:00: a grant a minute before the latest reset allows another, one a minute after does not.
		Calendar reset = Calendar.getInstance();
		// Before 05:00 the latest reset was yesterday's; for example at 03:00 it is the previous
		// day at 05:00, and from 05:00 on it is today's.
		if (reset.get(Calendar.HOUR_OF_DAY) < 5) {
			reset.add(Calendar.DATE, -1);
		}
		reset.set(Calendar.HOUR_OF_DAY, 5);
		// Seconds and milliseconds keep their current values; the 60 000 ms margin on each side
		// absorbs them.
		reset.set(Calendar.MINUTE, 0);
		DateRule rule = ((BillingHost) app).getBillingState();
		assertTrue(rule.isBeforeLastReset(new Date(reset.getTimeInMillis() - 60_000)));
		assertFalse(rule.isBeforeLastReset(new Date(reset.getTimeInMillis() + 60_000)));
	}

	private static DialogFragment stamp(MainActivity main) {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("stamp");
	}
}
