package app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder notification's delete intent and keeps the daily reminder scheduled.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DailyReminderScheduler.getInstance(context).scheduleDailyReminder();
    }
}
