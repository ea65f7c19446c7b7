/*
 * Posts a local notification that opens the app's launcher Activity when tapped and then clears
 * itself. sendNotification checks the system notification switch first. On Android 8.0 and later
 * it registers a default-importance channel named after the app. It then builds the notification
 * and attaches a launch PendingIntent when the package has a launcher entry. Each post gets a new
 * id, so earlier notifications stay on screen.
 */
package com.welnemex.sdk.core.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixbevia.tools.log.BlackLog;

/**
 * Local notifications; a tap opens the app's launcher Activity.
 */
public class NotificationControl {
    private static final String TAG = "NotificationControl";
    private static final String CHANNEL_ID = "vsdk_local_notification";

    /**
     * Incremented before each post, so the first notification gets id 1 and each later one a new
     * id; it is shared by all callers in the process.
     */
    private static int notificationId = 0;

    /**
     * 通知被系统关闭(或缺少通知权限)时返回 false
     */
    public static boolean sendNotification(Context context, int smallIconResId, String title, String desc) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || !manager.areNotificationsEnabled()) {
            BlackLog.showLogW(TAG, "sendNotification -> notifications disabled");
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Creating a channel whose id already exists does not duplicate it, so this runs on
            // every send.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(smallIconResId)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Every notification uses request code 0 and the same launch intent, so they share one
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it. FLAG_IMMUTABLE exists from
            // Android 6.0 and is required from Android 12.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        manager.notify(++notificationId, builder.build());
        return true;
    }
}
