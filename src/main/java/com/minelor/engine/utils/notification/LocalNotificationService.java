/*
 * Background service that posts timed local notifications. The start intent carries parallel
 * arrays of message texts and epoch-millisecond times, and onStartCommand schedules one TimerTask
 * per entry on a daemon Timer. Each task posts a notification built by getNotification, and the
 * task for the latest scheduled time also stops the service. A new start command cancels the
 * previous Timer, so only the latest intent's schedule stays pending, and onDestroy cancels
 * whatever is left. Returning START_REDELIVER_INTENT lets the system restart the service with the
 * same intent, in which case canStartNotification first checks the saved push switches.
 */
package com.minelor.engine.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
	本地推送通知
*/
public class LocalNotificationService extends Service {

    private static final boolean DEBUG = false;

    private static final String TAG = "LocalNotificationService";

    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";

    public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";

    /**
     * Largest time scheduled so far, in epoch milliseconds. A task whose time is at or past this
     * value stops the service after posting.
     */
    private long latestTime = 0;

    private CharSequence notifyTitle;

    private NotificationManager notificationManager;

    private Timer notifyTaskTimer;

    /**
     * Static, so the badge number keeps rising across notifications and service instances until
     * clearNotificationCount resets it. It is separate from the counter in NotificationUtils.
     */
    private static int countOfNotification = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyTitle = getText(R.string.local_notification_title);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 判断能否开启该服务
        if (!canStartNotification(intent, flags)) {
            // A refused start stops the service, and START_NOT_STICKY keeps the system from
            // restarting it for this command.
            stopSelf();
            return START_NOT_STICKY;
        }

        // 获取本地推送数据
        String[] notificationContents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
        long[] notificationTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);

        // 根据本地推送数据创建定时器
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
        }
        // The previous Timer is cancelled first, so a second start replaces the schedule rather
        // than adding to it. The daemon flag keeps the timer thread from holding the process open.
        notifyTaskTimer = new Timer("LocalNotificationService Timer", true);
        // notificationTimes must be at least as long as notificationContents, because index i
        // reads both. A time already in the past makes Timer run that task at once.
        for (int i = 0; i < notificationContents.length; ++i) {
            long notificationTime = notificationTimes[i];
            if (latestTime < notificationTime) {
                latestTime = notificationTime;
            }
            Date date = new Date(notificationTime);
            notifyTaskTimer.schedule(getTimerTask(getId(i), notificationContents[i], notificationTime), date);
        }
        return START_REDELIVER_INTENT;
    }

    public static void clearNotificationCount() {
        countOfNotification = 0;
    }

    // 判断能否开启本地推送服务
    private boolean canStartNotification(Intent intent, int flags) {

        boolean result = true;

        // 重启本地推送服务
        if (flags == START_FLAG_REDELIVERY) {
            // 本地推送被关闭
            try {
                // This is reached only for a redelivered intent, after the system restarted the
                // service. If the static activity reference is unset at that point, the exception
                // is caught and the start refused. Otherwise the start goes ahead only when the
                // BUILD or COMBAT switch is on.
                SharedPreferences sp = getSharedPreferences(GameActivity.gameActivity.getSharedPreferenceName(), MODE_PRIVATE);
                if (!sp.getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false) && !sp.getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false)) {
                    result = false;
                    return result;
                }
            } catch (Exception e) {
                result = false;
                return result;
            }
        }

        if (result) {
            // loss data
            if (intent == null) {
                // A null intent or a missing array leaves nothing to schedule.
                result = false;
            } else if (intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS) == null
                    || intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES) == null) {
                result = false;
            }
        }
        return result;
    }

    private int getId(int i) {
        return 200 + i;
    }

    // 获取本地推送计时task
    private TimerTask getTimerTask(final int id, final String content, final long notifyTime) {

        return new TimerTask() {

            @Override
            public void run() {
                // run executes on the Timer thread. Every notification uses id 1001, so each one
                // replaces the one shown before, and the rising number counts them.
                notificationManager.notify(1001, getNotification(content, notifyTime));

                // The >= lets the task at the latest time, ties included, stop the service.
                // stopSelf leads to onDestroy, which cancels the Timer.
                if (notifyTime >= latestTime) {
                    stopSelf();
                }
            }

        };
    }

    // 获取本地推送
    private Notification getNotification(String msg, long notifyTime) {
        // Html.fromHtml renders simple markup, so content may carry tags such as <b>. Resources
        // come from GameActivity.gameActivity, which must be set when the task fires.
        CharSequence message = Html.fromHtml(msg);

        Intent intentDelete = new Intent(NOTIFICATION_DELETED_ACTION);
        Resources res = GameActivity.gameActivity.getResources();
        // A fixed group key with setGroupSummary and the shared counter make this a counted
        // summary notification. The delete intent broadcasts NOTIFICATION_DELETED when the user
        // dismisses it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.re_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setContentText(message)
                .setContentIntent(getPendingIntent())
                .setGroup("spartan_war_notification")
                .setGroupSummary(true)
                .setNumber(++countOfNotification)
                .setAutoCancel(true).setDeleteIntent(PendingIntent.getBroadcast(this, 0, intentDelete, 32768));

        return mBuilder.build();
    }

    // 获取打开app的PendingIntent
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, GameActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing GameActivity to the front and delivers the
        // intent to it instead of stacking a new one. FLAG_UPDATE_CURRENT reuses the PendingIntent
        // for request code 0 and refreshes its extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Cancelling here drops every task not yet run, whether the service stopped itself or was
        // stopped from outside.
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
            notifyTaskTimer.purge();
            notifyTaskTimer = null;
        }

        super.onDestroy();
    }
}
