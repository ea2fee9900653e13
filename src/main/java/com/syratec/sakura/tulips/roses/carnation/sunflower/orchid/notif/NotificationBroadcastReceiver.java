/*
 * Posts the daily evening reminder when this receiver's broadcast arrives: the "type" extra is
 * mapped to a reminder type, and only the evening type produces a notification. The handler first
 * collects settings in a bare Notification object and in local variables. It then copies them into
 * a platform Notification.Builder, branching on the API level for channels, colour, sound, actions
 * and extras. A tap opens MainActivity and a dismissal broadcasts to NotificationCancelReceiver,
 * and both intents carry the type's ordinal. On API 26 and above a channel named after the
 * reminder's title is created before the builder is made, and the result is posted under an id
 * taken from the package name.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.notif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import app.reminder.DailyReminderScheduler;
import app.reminder.NotificationCancelReceiver;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // A missing extra gives 0, which selects the first ReminderType constant; a negative
        // value, or one at or beyond the number of constants, makes the array lookup below throw
        // ArrayIndexOutOfBoundsException.
        int type = paramIntent.getIntExtra("type", 0);

        // Every later resource, service and intent lookup goes through the scheduler's context
        // field rather than the context passed to this method.
        DailyReminderScheduler dailyReminderScheduler = DailyReminderScheduler.getInstance(paramContext);
        DailyReminderScheduler.ReminderType[] values = DailyReminderScheduler.ReminderType.values();
        DailyReminderScheduler.ReminderType reminderType = values[type];

        // Any other reminder type falls through, and the broadcast ends without posting anything.
        if (reminderType == DailyReminderScheduler.ReminderType.DailyEvening) {
            NotificationManager notificationManager = (NotificationManager) dailyReminderScheduler.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                // The reminder's localized title becomes both the channel id and the channel name,
                // so the id depends on the device language; the description string is used as the
                // notification body and as the channel description.
                String channelId = dailyReminderScheduler.context.getString(reminderType.titleRes);
                String contentText = dailyReminderScheduler.context.getString(reminderType.descRes);
                Intent mainActivityIntent = new Intent(dailyReminderScheduler.context, MainActivity.class);
                mainActivityIntent.setAction("com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.NOTIFICATION");
                // If MainActivity is already running in the task, the activities above it are
                // cleared, and because it is then on top it receives this intent through
                // onNewIntent rather than as a new instance.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainActivityIntent.putExtra("type", reminderType.ordinal());

                // Pending intents match on action and component, not on extras, so with request
                // code 0 and FLAG_UPDATE_CURRENT a later reminder reuses this pending intent and
                // replaces its type extra.
                PendingIntent pendingIntent = PendingIntent.getActivity(dailyReminderScheduler.context, 0, mainActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Intent cancelReminderIntentReceiver = new Intent(dailyReminderScheduler.context, NotificationCancelReceiver.class) ;
                cancelReminderIntentReceiver.setAction("notification_cancelled") ;
                cancelReminderIntentReceiver.putExtra("type", reminderType.ordinal());
                // FLAG_CANCEL_CURRENT cancels any earlier delete pending intent for this intent
                // and creates a fresh one, so an old copy can no longer fire.
                PendingIntent deleteIntent = PendingIntent.getBroadcast(
                        dailyReminderScheduler.context, 0, cancelReminderIntentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

                // The package name's hash is the same on every call, so each new reminder replaces
                // the one already shown instead of adding a second one.
                int mId = dailyReminderScheduler.context.getPackageName().hashCode();
                ArrayList<NotificationCompat.Action> mActions = new ArrayList<>();
                ArrayList<NotificationCompat.Action> invisibleActions = new ArrayList<>();
                // This object only holds settings; what gets posted at the end is the notification
                // the builder creates from these fields.
                Notification notification = new Notification();
                notification.when = System.currentTimeMillis();
                notification.audioStreamType = Notification.STREAM_DEFAULT;
                Notification.Builder builder = null;
                boolean showWhen = true;
                ArrayList<String> people = new ArrayList<>();
                SparseArray<Bundle> actionExtrasMap = null;
                notification.deleteIntent = deleteIntent ;
                notification.defaults = Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                int mColor = dailyReminderScheduler.context.getResources().getColor(R.color.notification_color);
                notification.when = System.currentTimeMillis();
                // Setting AUTO_CANCEL here is what makes mAutoCancel true further down, so the
                // notification is removed when tapped; that check has to stay after this line.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.icon = reminderType.iconRes ;

                // decodeResource returns null when the resource can't be decoded as a bitmap; the
                // size check allows for that, and a null icon simply leaves the notification
                // without a large icon.
                Bitmap mLargeIcon = BitmapFactory.decodeResource(dailyReminderScheduler.context.getResources(), R.mipmap.ic_launcher);
                Context context = dailyReminderScheduler.context;

                // At this point the flags hold only SHOW_LIGHTS and AUTO_CANCEL, so this is false.
                boolean mOnlyAlertOnce = (notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0;

                // Before API 27 the large icon is scaled down to the compat maximum size
                if ((mLargeIcon != null) && (Build.VERSION.SDK_INT < 27)) {
                    Resources resources = context.getResources();
                    int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
                    if ((mLargeIcon.getWidth() > maxWidth) || (mLargeIcon.getHeight() > maxHeight)) {
                        // The scale is the smaller of maxWidth/width and maxHeight/height, each
                        // size floored at 1 so there is no division by zero, and both sides are
                        // rounded up. For a 200×150 bitmap and 100×100 limits the ratios are 0.5
                        // and about 0.667, so the scale is 0.5 and the icon becomes 100×75 with
                        // its aspect ratio kept.
                        double d = maxWidth;
                        double d2 = Math.max(1, mLargeIcon.getWidth());
                        d /= d2;
                        d2 = maxHeight;
                        double d3 = Math.max(1, mLargeIcon.getHeight());
                        d2 = Math.min(d, d2 / d3);
                        d3 = mLargeIcon.getWidth();
                        maxWidth = (int) Math.ceil(d3 * d2);
                        double d4 = mLargeIcon.getHeight();
                        mLargeIcon = Bitmap.createScaledBitmap(mLargeIcon, maxWidth, (int) Math.ceil(d4 * d2), true);
                    }
                }

                CharSequence mContentTitle = dailyReminderScheduler.context.getString(R.string.app_name);
                // Text longer than 5120 characters keeps only its first 5120, so a 6000-character
                // string loses its last 880.
                if ((mContentTitle != null) && (mContentTitle.length() > 5120)) {
                    mContentTitle = mContentTitle.subSequence(0, 5120);
                }
                CharSequence mContentText = contentText;
                if ((mContentText != null) && (mContentText.length() > 5120)) {
                    mContentText = mContentText.subSequence(0, 5120);
                }

                boolean mAutoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
                CharSequence mContentInfo = null;
                CharSequence mSubText = null;
                PendingIntent mContentIntent = pendingIntent;
                boolean mLocalOnly = false;
                String mGroupKey = null;
                boolean mGroupSummary = false;
                String mSortKey = null;
                // Private visibility shows on a secure lock screen that a notification exists but
                // hides its content.
                int mVisibility = Notification.VISIBILITY_PRIVATE;

                // These three LED values go to setLights in the builder chain below; on API 26 and
                // above they are replaced by zeros once a channel id is set.
                notification.ledARGB = Color.RED;
                notification.ledOnMS = 0;
                notification.ledOffMS = 1;
                // This clears only FLAG_SHOW_LIGHTS. FLAG_AUTO_CANCEL and the other bits are kept.
                notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;

                // Creating a channel that already exists leaves its importance as it was and only
                // updates its name and description, so this can run on every reminder.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel mNotificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationChannel.setDescription(contentText);
                    notificationManager.createNotificationChannel(mNotificationChannel);
                }

                ArrayList<Bundle> mActionExtrasList = new ArrayList<>();
                Bundle mBigTextBundle = new Bundle();

                // On API 26 and above the builder must name the channel created above, or the
                // notification is not shown.
                if (Build.VERSION.SDK_INT >= 26) {
                    builder = new Notification.Builder(context, channelId);
                } else {
                    builder = new Notification.Builder(context);
                }

                // Fields that were never set on the holder, such as the content view, ticker text
                // and vibration pattern, are passed as null. The ongoing and high-priority flags
                // are unset, so the notification is not ongoing and no full-screen intent is
                // raised.
                builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                        .setContent(notification.contentView).setTicker(notification.tickerText, null)
                        .setVibrate(notification.vibrate)
                        .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                        .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                        .setOnlyAlertOnce(mOnlyAlertOnce)
                        .setAutoCancel(mAutoCancel)
                        .setDefaults(notification.defaults).setContentTitle(mContentTitle)
                        .setContentText(mContentText).setContentInfo(mContentInfo)
                        .setContentIntent(mContentIntent).setDeleteIntent(notification.deleteIntent)
                        .setFullScreenIntent(null,(notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                        .setLargeIcon(mLargeIcon).setNumber(0)
                        .setProgress(0, 0, false) ;

                // Before API 21 the sound is given with a stream type; from 21 on it is set with
                // audio attributes in a branch further down.
                if (Build.VERSION.SDK_INT < 21)
                    builder.setSound(notification.sound, notification.audioStreamType);

                builder.setSubText(mSubText)
                        .setUsesChronometer(false)
                        .setPriority(Notification.PRIORITY_DEFAULT);

                // Each compat action becomes a platform action. From API 20 it is rebuilt with its
                // icon and the compat extras keys, and newer flags are set only where the API
                // level has them; below 20 the legacy addAction is used and its extras are kept
                // for the sparse array built at the end.
                Iterator<NotificationCompat.Action> iterator = mActions.iterator();
                while (iterator.hasNext()) {
                    NotificationCompat.Action action = iterator.next();
                    if (Build.VERSION.SDK_INT >= 20) {

                        Notification.Action.Builder actionBuilder;
                        if(Build.VERSION.SDK_INT >= 23) {
                            actionBuilder = new Notification.Action.Builder(action.getIconCompat() != null ? action.getIconCompat().toIcon() : null, null,null) ;
                        } else {
                            actionBuilder = new Notification.Action.Builder(action.getIconCompat() != null ? action.getIconCompat().getResId() : 0, null, null);
                        }
                        Bundle extras = new Bundle();
                        extras.putBoolean("android.support.allowGeneratedReplies", false);
                        if (Build.VERSION.SDK_INT >= 24)
                            actionBuilder.setAllowGeneratedReplies(false);

                        extras.putInt("android.support.action.semanticAction", 0);
                        if (Build.VERSION.SDK_INT >= 28)
                            actionBuilder.setSemanticAction(0);
                        if (Build.VERSION.SDK_INT >= 29)
                            actionBuilder.setContextual(false);

                        extras.putBoolean("android.support.action.showsUserInterface", false);
                        actionBuilder.addExtras(extras);

                        builder.addAction(actionBuilder.build());
                    } else {
                        builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
                        mActionExtrasList.add(action.getExtras());
                    }
                }

                // With showWhen true, the notification displays the time stored in
                // notification.when.
                builder.setShowWhen(showWhen);
                if (Build.VERSION.SDK_INT < 21 && !people.isEmpty())
                    mBigTextBundle.putStringArray("android.people", people.toArray(new String[people.size()]));

                if (Build.VERSION.SDK_INT >= 20) 
                    builder.setLocalOnly(mLocalOnly).setGroup(mGroupKey).setGroupSummary(mGroupSummary).setSortKey(mSortKey);

                Bundle mExtras2 = null;

                // From API 21 the notification_color accent is applied and the sound moves to
                // audio attributes; each entry in people is attached to the notification as a
                // related person.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.setCategory(null).setColor(mColor).setVisibility(mVisibility).setPublicVersion(null)
                            .setSound(notification.sound, notification.audioAttributes);

                    Iterator<String> personIterator = people.iterator();
                    while (personIterator.hasNext())
                        builder.addPerson(personIterator.next());

                    // Invisible actions are stored under the car extensions bundle, each keyed by
                    // its index as a string ("0", "1", ...), both in the builder extras and in the
                    // legacy bundle.
                    if (invisibleActions.size() > 0) {
                        Bundle extras = new Bundle();
                        Bundle mExtras3 = extras.getBundle("android.car.EXTENSIONS");
                        Bundle mExtras4 = mExtras3 != null ? mExtras3 : new Bundle();
                        Bundle invisibleExtras = new Bundle();
                        for (int i = 0; i < invisibleActions.size(); i++) {
                            invisibleExtras.putBundle(Integer.toString(i), invisibleActions.get(i).getExtras());
                        }
                        mExtras4.putBundle("invisible_actions", invisibleExtras);
                        extras.putBundle("android.car.EXTENSIONS", mExtras4);
                        mExtras2 = extras;
                        mBigTextBundle.putBundle("android.car.EXTENSIONS", mExtras4);
                    }
                }

                // mExtras2 stays null unless invisible actions were added above.
                if (Build.VERSION.SDK_INT >= 24)
                    builder.setExtras(mExtras2).setRemoteInputHistory((CharSequence[]) null) ;

                // On API 26 and above the channel decides sound, vibration and lights, so with a
                // non-empty channel id the builder's own values are cleared, including the
                // DEFAULT_LIGHTS default and the red LED settings.
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setShortcutId(null)
                            .setTimeoutAfter(0L).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL) ;

                    if (!TextUtils.isEmpty(channelId))
                        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null) ;

                }

                if(Build.VERSION.SDK_INT >= 29) {
                    builder.setAllowSystemGeneratedContextualActions(true) ;
                    builder.setBubbleMetadata(null) ;
                }

                // The check comes down to API levels below 24, since those are also below 26; from
                // 24 on the extras were already set above.
                if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT < 24) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setExtras(mBigTextBundle);
                    } else if (Build.VERSION.SDK_INT >= 20) {
                        builder.setExtras(mBigTextBundle);
                    } else {
                        // Below API 20 each legacy action's extras go into a sparse array keyed by
                        // the action's index, stored under the support library's action extras
                        // key.
                        actionExtrasMap = new SparseArray<>();
                        for (int i = 0; i < mActionExtrasList.size(); i++)
                            actionExtrasMap.put(i, mActionExtrasList.get(i));
                        if (actionExtrasMap != null)
                            mBigTextBundle.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);

                        builder.setExtras(mBigTextBundle);
                    }
                }

                notificationManager.notify(mId, builder.build());
            }
        }
    }
}
