/*
 * Game-side entry point for notifications. The game collects pending local pushes in a static map,
 * stores the BUILD and COMBAT switches through DataUtils, and hands both to
 * LocalNotificationService through a start intent. init must run first, since it creates the map,
 * decodes the large icon and calls the native initJNI. purge undoes this by queuing releaseJNI on
 * the GL view's thread and dropping the map. Separately, generateNotification posts an immediate
 * notification and createAlertDialog builds an in-app dialog, and both can open a URL.
 */
package com.minelor.engine.utils.notification;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.sql.Date;
import java.util.HashMap;

public class NotificationUtils
{
    private static final boolean DEBUG      = true;

    private static final String  TAG        = "NotificationUtils";

    /* 通知大图标 */
    private static Bitmap        mIcon      = null;

    /**
     * Maps message text to fire time in epoch milliseconds. Because text is the key, adding the
     * same text twice keeps only the later fire time. The map is null until init and again after
     * purge.
     */
    private static HashMap<String, Long> localPushInfoMap;

	private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
	
    /**
     * Badge count for notifications posted from this class. It is kept apart from the service's
     * counter, and each is reset by its own clearNotificationCount.
     */
    private static int countOfNotification = 0;



    public static void init() {
        localPushInfoMap = new HashMap<String, Long>();
        NotificationUtils.initJNI();

        // 图标
        Resources res = GameActivity.gameActivity.getResources();
        // Decoded once so that generateNotification can reuse it. If init has not run, it stays
        // null.
        mIcon = BitmapFactory.decodeResource(res, R.drawable.icon);
    }

    // 取消所有本地推送数据
    public static void cancelAllLocalPush() {
        if (DEBUG) {
            DebugUtil.LogInfo(TAG, "cancelAllLocalPush");
        }

        // Only the pending list is cleared. A service already started keeps its schedule until
        // stopLocalPushService runs or a new start replaces it.
        localPushInfoMap.clear();
    }

    public static void clearNotificationCount() {
        countOfNotification = 0;
    }

    // 添加本地推送
    public static void addLocalPush(String alertBody, long fireTime) {
        // fireTime is in epoch milliseconds, because the service passes it to new Date. Adding
        // throws NullPointerException if init has not run.
        if (DEBUG) {
            DebugUtil.LogInfo(TAG, String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s", alertBody,
                    new Date(System.currentTimeMillis()).toLocaleString(), new Date(fireTime).toLocaleString()));
        }

        // 添加本地推送数据
        localPushInfoMap.put(alertBody, fireTime);
    }

    // 设置本地推送开关
    public static void setLocalPushSwitch(String type, boolean flag) {

        if (DEBUG)
        {
            DebugUtil.LogInfo(TAG, String.format("setLocalPushSwitch, type: %s, enabled: %s", type, flag));
        }

        // Any type other than the two keys is ignored, and a null type throws.
        if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD)) {// 建造类开关
            // 存储建造类开关状态
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, flag);
        } else if (type.equals(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT)) {// 战斗类开关
            // 存储战斗类开关状态
            DataUtils.saveBooleanValue(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, flag);
        }
    }

    // 开启本地推送服务
    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();
		
        // A null intent means nothing is queued or both switches are off, so no service starts.
        if (intent != null) {
            GameActivity.gameActivity.startService(intent);
        }

    }

    // 获取开启本地推送服务的Intent
    public static Intent getStartLocalPushIntent() {
        if (localPushInfoMap == null || localPushInfoMap.isEmpty()) {
            return null;
        }

        // 获取游戏设置的本地推送开关状态
        boolean flag = false;
        // Either switch being on is enough to start the service. The entries carry no type, so
        // neither switch filters individual entries.
        if (DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false)) {
            flag = true;
        } else if (DataUtils.getSharedPreferences().getBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, false)) {
            flag = true;
        }

        if (!flag) {
            return null;
        }

        // 获取本地推送数据
        int length = localPushInfoMap.keySet().size();
        String[] notificationContents = new String[length];
        long[] notificationTimes = new long[length];
        // Both arrays are filled in one pass over the keys, so index i pairs a text with its own
        // time. For example, {A=1000, B=2000} gives [A, B] and [1000, 2000], or [B, A] and [2000,
        // 1000], since HashMap order is unspecified.
        int i = 0;
        for (String notiString : localPushInfoMap.keySet()) {
            notificationContents[i] = notiString;
            notificationTimes[i++] = localPushInfoMap.get(notiString);
        }

        // 创建开启服务的Intent，传入推送数据
        Intent intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, notificationContents);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, notificationTimes);
        return intent;
    }

    // 停止本地推送服务
    public static void stopLocalPushService() {
        // cancelAll removes every notification of the app, including ones from
        // generateNotification. Stopping the service runs its onDestroy, which cancels the pending
        // timers. The queued map is left as it is.
        NotificationManager notificationManager = (NotificationManager) GameActivity.gameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Intent intent = new Intent(GameActivity.gameActivity, LocalNotificationService.class);
        GameActivity.gameActivity.stopService(intent);
    }

    public static AlertDialog createAlertDialog(final Context context, String msg, final String url) {
        CharSequence message = Html.fromHtml(msg);
        // Because setCancelable is false, back or an outside tap cannot dismiss the dialog, and
        // only a button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        // Without a URL there is only OK. With one, OK opens the URL and No just closes the
        // dialog.
        if (url == null || url.trim().length() == 0) {
            builder.setPositiveButton(R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }).setNegativeButton(R.string.no, null);
        }

        return builder.create();
    }

	public static void generateNotification(Context context, String msg, String url) {
		    int icon = R.drawable.re_small_notify;
		    CharSequence message = Html.fromHtml(msg);

		    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intentDelete = new Intent(NOTIFICATION_DELETED_ACTION);
		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		            .setContentTitle(context.getString(R.string.app_name))
		            .setSmallIcon(icon)
		            .setLargeIcon(mIcon)
		            .setContentText(message)
		            .setContentIntent(getPendingIntent(context, url))
		            .setGroup("spartan_war_notification")
		            .setGroupSummary(true)
		            .setNumber(++countOfNotification)
		            .setAutoCancel(true).setDeleteIntent(PendingIntent.getBroadcast(context, 0, intentDelete, 32768));

		    // This uses the same fixed id 1001 as LocalNotificationService, so this notification
		    // and a local push replace each other on screen.
		    notificationManager.notify(1001, mBuilder.build());
	}

    private static PendingIntent getPendingIntent(Context context, String url) {
        Intent intent;

        if (url == null || url.trim().length() == 0) {
    		intent = new Intent(context, GameActivity.class);
            
            // With no activity instance, the context may not be an activity, and starting an
            // activity from such a context needs FLAG_ACTIVITY_NEW_TASK. With an instance,
            // CLEAR_TOP and SINGLE_TOP reuse it.
            intent.setFlags(GameActivity.gameActivity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			intent.setAction(NOTIFICATION_DELETED_ACTION);
        } else {
		    intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
        }
        
        intent.putExtra("ClickNotification","remove_notification");
	
	    // With request code 0 and flags 0, an existing PendingIntent for an equal intent is
	    // returned as it is. Equality ignores extras, so extras set the first time stay in use.
	    return PendingIntent.getActivity(context, 0, intent, 0);
    }

    public static void purge() {
        // releaseJNI goes onto the GL view's event queue, so it runs later on that view's thread,
        // after purge has returned.
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {

            @Override
            public void run() {
                NotificationUtils.releaseJNI();
            }

        });
        if (localPushInfoMap.size() > 0) {
            localPushInfoMap.clear();
        }
        // After this, init must run again before addLocalPush or cancelAllLocalPush. A second
        // purge without an init in between throws on the null map.
        localPushInfoMap = null;
    }

    /**
     * The native library must be loaded before init, or this call throws UnsatisfiedLinkError.
     */
    private static native void initJNI();

    private static native void releaseJNI();
}
