/*
 * Starts background services and receivers directly and checks their effects. The refresh services
 * are started through start with a comic id and a ResultReceiver on the main looper, whose result
 * codes collect in results in arrival order. Stored preferences, the ad repository, the alarm
 * manager and the notification manager are then read back. The second test swaps in BillingApp so
 * the boot receiver takes its billing branch.
 */
package jp.co.gartavia.comic.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.CommentFreeApp;
import jp.co.gartavia.comic.ad.AdInfoUpdateService;
import jp.co.gartavia.comic.receiver.BootCompletedReceiver;
import jp.co.gartavia.comic.receiver.NotifyAlarmReceiver;
import jp.co.gartavia.comic.receiver.PackageReplacedReceiver;
import jp.co.raltato.comic.ad.AdInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Preferences;

/** The comic info and ad info refresh services report to their receiver; an app update is recorded; the boot receiver's reset alarm. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest extends MiscTestBase {

	@Test
	public void refreshServicesAndUpdateReceiver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Integer> results = new ArrayList<>();
		// Results are delivered through the main looper, so results grows only while the test
		// waits.
		ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				results.add(resultCode);
			}
		};

		start(ComicInfoUpdateService.class, 101, receiver);
		assertTrue(idleUntil(() -> results.size() == 1));
		// Result code 1 reports a successful refresh; code 0 reports failure, as with the unknown
		// comic below.
		assertEquals(1, (int) results.get(0));

		start(AdInfoUpdateService.class, 101, receiver);
		Preferences prefs = new Preferences(app);
		// The ad refresh also stores the server's movie ad rate, so the wait covers both the
		// result and that write.
		assertTrue(idleUntil(() -> results.size() == 2 && prefs.getInt(R.string.pref_movie_ad_rate, 0) == 30));
		assertEquals(1, (int) results.get(1));
		AdInfo stored = AdRepository.getInstance(app).findByPlacement(AdPlacement.COMIC).get(0);
		assertEquals(AdKind.RECTANGLE, stored.kind);
		// The first ad for the comic placement is a rectangle, with the spot id the server gives
		// for comic 101.
		assertEquals("stub-101", stored.spotId);

		// A comic the server does not know: the refresh reports failure.
		start(ComicInfoUpdateService.class, 999999, receiver);
		assertTrue(idleUntil(() -> results.size() == 3));
		assertEquals(0, (int) results.get(2));

		new PackageReplacedReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.example")));
		// The intent names another package, so nothing is recorded and the default -1 comes back.
		assertEquals(-1, prefs.getInt(R.string.pref_key_version_code, -1));
		new PackageReplacedReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		// For this app's own package, the current version code is stored.
		assertEquals(AppInfo.getVersionCode(app), prefs.getInt(R.string.pref_key_version_code, -1));

		// Billing is off in this app: the boot receiver sets no time-reset alarm.
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// No alarm was scheduled, so peeking returns null.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	/** With billing on, the boot receiver sets the daily 17:00 reset alarm, which posts the time-reset notice. */
	@Test
	@Config(application = BillingApp.class)
	public void bootSetsDailyResetAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The trigger is checked to fall at 17 o'clock, lie in the future and repeat once a day.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// The alarm's saved intent is handed to NotifyAlarmReceiver as the alarm would deliver it,
		// and the receiver posts notification id 1.
		new NotifyAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.billing_timereset_notification_message), notice.extras.getString(Notification.EXTRA_TITLE));
	}

	public static class BillingApp extends CommentFreeApp {
		@Override
		public boolean isBillingEnabled() {
			return true;
		}
	}

	/**
	 * Puts the comic id under "comic_master" and the receiver under "receiver", then creates the
	 * service and delivers one start command with flags 0 and start id 1.
	 */
	private static void start(Class<? extends Service> service, long comicMasterId, ResultReceiver receiver) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), service)
				.putExtra("comic_master", comicMasterId).putExtra("receiver", receiver);
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
	}
}
