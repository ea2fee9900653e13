/*
 * At process start, initializes the ad manager and stats client with this Application, then asks
 * the reminder scheduler to schedule its daily reminder.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import android.app.Application;

import app.ads.core.AdManager;
import app.reminder.DailyReminderScheduler;
import app.stats.StatsClient;

public class App extends Application {

    @Override
    public void onCreate()
    {
        super.onCreate();

        AdManager.init(this);
        StatsClient.init(this);
        DailyReminderScheduler.getInstance(this).scheduleDailyReminder();
    }
}
