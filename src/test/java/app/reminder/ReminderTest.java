/*
 * Checks the daily reminder: the alarm set at app start, its time of day across time zones, the
 * notification it posts and what tapping or dismissing that notification does. dailyAlarm()
 * asserts the single alarm's type, interval, receiver, action and local 19:00 time, and it is
 * reused after each rescheduling. hoursUntilAlarmAt changes the default time zone so the local
 * hour is a chosen one, which tearDown must undo for later tests.
 */
package app.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.stats.StatsTest;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.notif.NotificationBroadcastReceiver;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReminderTest extends AppRun {

    /**
     * Read once when the class loads, so tearDown can restore the zone the tests started in.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * The action the reminder's intents carry, both to the receiver and to the main screen.
     */
    static final String ACTION = "com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.NOTIFICATION";

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The only alarm, a daily one at 19:00 local time for the reminder receiver. */
    static ScheduledAlarm dailyAlarm() {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The intent saved in the alarm's PendingIntent shows which receiver and action it will
        // deliver to.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(ACTION, intent.getAction());
        // Calendar uses the current default zone, so the 19:00 check is made in whatever zone the
        // test last set.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        return alarm;
    }

    /** Moves the local clock to the given hour by picking a time zone, and reschedules. */
    static long hoursUntilAlarmAt(int localHour) {
        // The wanted hour minus the UTC hour, moved into -10..13 so it names a valid GMT zone: at
        // 03:00 UTC with localHour 20, (20 - 3 + 10) mod 24 - 10 = -7, and GMT-07:00 makes it
        // 20:00 locally.
        int offset = Math.floorMod(localHour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 10, 24) - 10;
        // %+03d always writes a sign and two digits, so -7 gives "GMT-07:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // Reschedules under the new zone; dailyAlarm still expects exactly one alarm, so this must
        // replace the alarm rather than add one.
        DailyReminderScheduler.getInstance(app()).scheduleDailyReminder();
        // Whole hours from now to the trigger, rounded down.
        return (dailyAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 3_600_000L;
    }

    @Test
    public void appStartSchedulesOneDailyAlarmAtSevenPmTomorrowOnceItHasPassed() {
        // Before any rescheduling, the alarm set at app start must be due within the next day.
        long hours = (dailyAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 3_600_000L;
        assertTrue(hours >= 0 && hours < 24);
        // at 10:mm the alarm is due today, about 9 hours on; at 20:mm tomorrow, about 23 hours on
        assertTrue(Math.abs(hoursUntilAlarmAt(10) - 8) <= 1);
        assertTrue(Math.abs(hoursUntilAlarmAt(20) - 22) <= 1);
    }

    @Test
    public void reminderNotificationOpensTheMainScreenAndItsDismissalKeepsTheReminder() throws Exception {
        // Firing the alarm delivers its intent to the receiver, which must post exactly one
        // notification.
        alarms().fireAlarm(dailyAlarm());
        AppRun.settle(1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String channel = app().getString(R.string.notification_chanel);
        assertEquals(channel, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(channel));
        assertEquals(app().getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals(app().getString(R.string.notification_descr), shadowOf(n).getContentText());
        assertEquals(R.drawable.vector_notification, n.getSmallIcon().getResId());
        assertEquals(app().getColor(R.color.notification_color), n.color);
        // The main screen is started and settled first, so its own start event falls before from
        // and cannot be mistaken for the notification's.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.settle(10);
        int from = AppRun.server.events().size();
        // The content intent starts the main screen; that intent is then handed to the running
        // screen with newIntent, which must send a start event with source=notification.
        n.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ACTION, tap.getAction());
        main.newIntent(tap);
        StatsTest.event(from, "action=start&source=notification");

        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(dailyAlarm().operation);
        assertEquals(0, alarms().getScheduledAlarms().size());
        n.deleteIntent.send();
        AppRun.settle(2);
        dailyAlarm();
    }
}
