/*
 * getStartIntent packs the screen-capture result code and data into a start intent. onStartCommand
 * creates a low-importance notification channel, promotes the service to the foreground with the
 * media projection type, and then passes the capture result to RecordScreenControl.startRecord.
 * Returning START_NOT_STICKY keeps the system from restarting the service with a null intent after
 * it is killed.
 */
package com.welnemex.sdk.component;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.welnemex.sdk.core.control.RecordScreenControl;

/**
 * 录屏前台服务: Android 10 起 MediaProjection 只能在 mediaProjection 类型的前台服务中获取.
 * 进入前台后把录屏授权交给 RecordScreenControl.startRecord, 录屏结束时由它停止.
 */
public class RecordScreenService extends Service {

    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_RESULT_DATA = "result_data";
    private static final String CHANNEL_ID = "vsdk_record_screen";

    public static Intent getStartIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, RecordScreenService.class);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-creating the channel on each start is harmless, since an existing id only has its
        // name updated.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .build();
        // The order matters here: startRecord runs only after the service is already in the
        // foreground with this type.
        startForeground(1925, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        RecordScreenControl.startRecord(this, intent.getIntExtra(EXTRA_RESULT_CODE, 0), (Intent) intent.getParcelableExtra(EXTRA_RESULT_DATA));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
