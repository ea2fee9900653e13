/*
 * Schedules one repeating evening alarm that wakes the device and broadcasts to the notification
 * receiver. One shared instance is kept and given the application context on each lookup.
 * scheduleDailyReminder computes 19:00 local time today, moves it to tomorrow if that time has
 * passed, and stores it on the enum constant. It then replaces any earlier alarm for the same
 * broadcast with a daily repeat.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.notif.NotificationBroadcastReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class DailyReminderScheduler {
    public static DailyReminderScheduler instance;

    public Context context;

    public DailyReminderScheduler(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Creates the shared instance only once; each later call just swaps in the caller's
     * application context.
     */
    public static DailyReminderScheduler getInstance(Context ctx) {
        if (instance == null) {
            instance = new DailyReminderScheduler(ctx.getApplicationContext());
        } else {
            instance.context = ctx.getApplicationContext();
        }
        return instance;
    }

    public void scheduleDailyReminder(){
        ReminderType dailyType = ReminderType.DailyEvening;

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(TimeZone.getDefault());
        // Only the hour and minute are set; the date, seconds and milliseconds come from the
        // current time.
        startCalendar.set(Calendar.HOUR_OF_DAY, 19);
        startCalendar.set(Calendar.MINUTE, 0);
        dailyType.time = startCalendar;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.setAction("com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.NOTIFICATION");
            intent.putExtra("type", 0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar time = dailyType.time;
            // The cancel matches the same receiver, action and request code 0, so calling this
            // again replaces the earlier alarm instead of adding a second one.
            alarmManager.cancel(pendingIntent);
            // Example: a call at 20:30 moves the start to tomorrow at 19:00, while a call at 18:00
            // keeps today at 19:00.
            if (time.getTimeInMillis() < System.currentTimeMillis()) {
                time.add(Calendar.DAY_OF_YEAR, 1);
            }

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public enum ReminderType {
        DailyEvening(1, R.string.notification_chanel, R.string.notification_descr, R.drawable.vector_notification);
        /**
         * Mutable and shared by every user of the constant; each schedule call overwrites it.
         */
        public Calendar time;
        public int titleRes;
        public int descRes;
        public int iconRes;

        // the id argument is not kept
        ReminderType(int id, int titleRes, int descRes, int iconRes) {
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.iconRes = iconRes;
        }
    }
}
