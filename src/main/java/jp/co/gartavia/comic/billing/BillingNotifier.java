/*
 * Schedules daily repeating alarms aimed at NotifyAlarmReceiver and posts two kinds of
 * notification, one for the time reset and one for promotion. Each NotifyAction constant has its
 * own action string, notification ID and request-code base, and takes its alarm hours from the
 * host's billing state. rescheduleAll clears alarms and notifications of both kinds, resets the
 * promotion counter and schedules only RESET_CYCLIC. PROMOTION alarms are scheduled later, from
 * RESET_CYCLIC.showNotification, and only while the user is subscribed.
 */
package jp.co.gartavia.comic.billing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.dao.BillingPreferences;
import jp.co.gartavia.comic.receiver.NotifyAlarmReceiver;

public final class BillingNotifier {

    public Context context;

    public BillingHost store;

    /**
     * A null context is rejected, and the application context must implement BillingHost or the
     * cast throws ClassCastException.
     */
    public BillingNotifier(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context\u304cnull");
        }
        this.context = context;
        this.store = (BillingHost) context.getApplicationContext();
    }

    /**
     * いままでのアラームを削除して再スケジュールする
     */
    public final void rescheduleAll() {
        // When notifications are disabled nothing happens at all, so alarms set earlier are left
        // in place.
        if (this.store.isNotificationEnabled()) {
            NotifyAction.RESET_CYCLIC.cancelAlarms(this.context);
            NotifyAction.PROMOTION.cancelAlarms(this.context);
            NotifyAction.RESET_CYCLIC.cancelNotification(this.context);
            NotifyAction.PROMOTION.cancelNotification(this.context);
            // Resetting the counter lets PROMOTION show again up to its limit of three.
            BillingPreferences.getInstance(this.context).setPromotedCount(0);
            NotifyAction.RESET_CYCLIC.schedule(this.context);
        }
    }

    public enum NotifyAction {
        /**
         * Notification ID 1; its alarms use request codes 1000 plus the hour, for example 1009 for
         * 09:00.
         */
        RESET_CYCLIC("BillingNotifier_ACTION_NOTIFY_CYCLIC_RESET", 1, 1000) {
            @Override
            protected final int[] getHours(BillingHost store) {
                return store.getBillingState().getPrimaryHours();
            }

            @Override
            protected final Notification buildNotification(Context context) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setContentIntent(createContentIntent(context));
                return builder.setContentTitle(context.getString(R.string.billing_timereset_notification_message))
                        .setContentText(context.getString(R.string.billing_timereset_notification_message))
                        .setAutoCancel(true).build();
            }

            @Override
            public final void showNotification(Context context) {
                BillingPreferences preference = BillingPreferences.getInstance(context);
                // Shown unless the user turned it off or the viewer is open.
                if (!preference.preferences.getBoolean(preference.resetNotifyDisabledKey, false)
                        && !preference.preferences.getBoolean("alarmdaokey_comic_viewer_running", false)) {
                    super.showNotification(context);
                }
                // This runs whether or not the reset notification was shown. Calling schedule
                // again replaces the promotion alarms, because AlarmManager cancels any alarm that
                // has an equal PendingIntent.
                if (((BillingHost) context.getApplicationContext()).isSubscribed()) {
                    PROMOTION.schedule(context);
                }
            }

            @Override
            public final void cancelAlarms(Context context) {
                super.cancelAlarms(context);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .cancel(super.createPendingIntent(context, 1));
            }
        },

        /**
         * Notification ID 2; request codes 2000 plus the hour, so they never clash with
         * RESET_CYCLIC's 1000–1023.
         */
        PROMOTION("BillingNotifier_ACTION_NOTIFY_PROMOTION", 2, 2000) {

            @Override
            protected final int[] getHours(BillingHost store) {
                return store.getBillingState().getSecondaryHours();
            }

            @Override
            protected final Notification buildNotification(Context context) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setContentIntent(createContentIntent(context));
                return builder.setContentTitle(context.getString(R.string.billing_promotion_notification_message))
                        .setContentText(context.getString(R.string.billing_promotion_notification_message))
                        .setAutoCancel(true).build();
            }

            @Override
            public final void showNotification(Context context) {
                BillingPreferences preference = BillingPreferences.getInstance(context);
                // With a promoted count of 3 or more the notification is removed instead of shown;
                // counts 0, 1 and 2 each show once, so it appears at most three times between
                // resets.
                Object obj = 3 <= preference.getPromotedCount() ? 1 : null;
                if (obj != null) {
                    cancelNotification(context);
                } else {
                    // The count goes up before posting, so each notification shown is counted.
                    preference.setPromotedCount(preference.getPromotedCount() + 1);
                    super.showNotification(context);
                }
            }

            @Override
            public final void cancelAlarms(Context context) {
                super.cancelAlarms(context);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                        .cancel(super.createPendingIntent(context, 2));
            }
        };

        /**
         * notify and cancel both use this ID, so a new notification of the same kind replaces the
         * one already shown.
         */
        private final int notificationId;

        /**
         * Adding the alarm hour to this base gives one request code per hour per kind.
         */
        private final int requestCodeBase;

        private final String actionName;

        private NotifyAction(String action, int id, int requestCode) {
            this.requestCodeBase = requestCode;
            this.notificationId = id;
            this.actionName = action;
        }

        protected abstract int[] getHours(BillingHost store);

        protected abstract Notification buildNotification(Context context);

        /**
         * Maps a broadcast action back to its constant; null or an unknown string throws
         * IllegalStateException, because equals on null is false for every constant.
         */
        public static NotifyAction fromAction(String action) {
            for (NotifyAction a : values()) {
                if (a.actionName.equals(action)) {
                    return a;
                }
            }
            throw new IllegalStateException("不明なアクション: " + action);
        }

        /**
         * For each hour it builds the next time that hour starts. Example at 14:25: hour 9 gives
         * tomorrow 09:00, hour 20 gives today 20:00, hour 14 gives tomorrow 14:00 because the
         * check is >=. Each alarm repeats daily with type 0, which is RTC_WAKEUP. Duplicate hours
         * give equal PendingIntents and so one alarm.
         */
        public final void schedule(Context context) {
            if (!((BillingHost) context.getApplicationContext()).isNotificationEnabled()) {
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            BillingHost store = (BillingHost) context.getApplicationContext();

            ArrayList<Calendar> calendars = new ArrayList<Calendar>();
            for (int hour : getHours(store)) {
                Calendar triggered = Calendar.getInstance();
                triggered.set(Calendar.MINUTE, 0);
                triggered.set(Calendar.SECOND, 0);
                if (triggered.get(Calendar.HOUR_OF_DAY) >= hour) {
                    triggered.add(Calendar.DATE, 1);
                }
                triggered.set(Calendar.HOUR_OF_DAY, hour);
                calendars.add(triggered);
            }
            Iterator i = calendars.iterator();
            while (i.hasNext()) {
                Calendar calendar = (Calendar) i.next();
                alarmManager.setRepeating(0,
                        calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY,
                        createPendingIntent(context, calendar.get(Calendar.HOUR_OF_DAY)));
            }
        }

        /**
         * The scheduled hours are not stored, so every hour from 0 to 23 is cancelled. An equal
         * PendingIntent, with the same action, receiver and request code, is enough to cancel the
         * matching alarm.
         */
        public void cancelAlarms(Context context) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int hour = 0; hour < 24; hour++) {
                PendingIntent pendingIntent = createPendingIntent(context, hour);
                alarm.cancel(pendingIntent);
            }
        }

        protected final PendingIntent createPendingIntent(Context context, int requestCode) {
            Intent intent = new Intent(context, NotifyAlarmReceiver.class);
            intent.setAction(this.actionName);
            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent. The mutability flag
            // is required when targeting recent Android versions.
            return PendingIntent.getBroadcast(context, requestCodeBase + requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Opens the login activity class given by the application's BillingSettings. Both kinds
         * share request code 3 and so share one content PendingIntent.
         */
        protected static PendingIntent createContentIntent(Context context) {
            BillingSettings settings = (BillingSettings) context.getApplicationContext();
            return PendingIntent.getActivity(context, 3,
                    new Intent(context, settings.getLoginClass()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Base behaviour posts unconditionally; both constants override it to add their conditions
         * before calling it.
         */
        public void showNotification(Context context) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(this.notificationId, buildNotification(context));
        }

        public final void cancelNotification(Context context) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(this.notificationId);
        }
    }
}
