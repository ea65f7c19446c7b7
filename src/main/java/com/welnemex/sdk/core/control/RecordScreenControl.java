/*
 * Records the screen to an MP4 through a fixed order of static calls. init stores the activity and
 * listener, and doStartRecord asks the user for capture consent. The host must pass the consent
 * result to onActivityResult. From Android 10 that result goes to RecordScreenService, which calls
 * startRecord; below that, startRecord runs directly. startRecord prepares MediaRecorder, mirrors
 * the screen into its surface through a virtual display and starts encoding. Recorder, projection
 * and display live in static fields, so doStartRecord refuses while a recorder exists, and
 * doStopRecord releases them and stops the service.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.component.RecordScreenService;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * Screen recording: MediaProjection mirrors the screen into a virtual display drawn on MediaRecorder's
 * surface, which writes an MP4 into the app's external files (Movies). Pause and resume need Android 7.0.
 * From Android 10 the capture runs inside RecordScreenService, a foreground service of type mediaProjection.
 */
public class RecordScreenControl {
    private static final String TAG = "RecordScreenControl";

    /**
     * Set by init and replaced by each doStartRecord. startRecord reads its display metrics,
     * doStopRecord uses it to stop the service, and onDestroy clears it.
     */
    private static Activity activity;
    private static ISDK.RecordListener recordListener;
    private static MediaProjection projection;
    private static VirtualDisplay display;
    private static MediaRecorder recorder;
    private static File videoFile;
    /**
     * paused mirrors the recorder's state. pausedByActivity marks a pause made by onPause, so
     * onResume lifts only that pause and never one the game asked for.
     */
    private static boolean paused;
    private static boolean pausedByActivity;

    public static boolean init(Activity act, ISDK.RecordListener listener) {
        activity = act;
        recordListener = listener;
        // MediaRecorder.pause and resume need API 24, so lower versions report that recording is
        // unavailable.
        boolean canRecord = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        BlackLog.showLogD(TAG, "init -> canRecord:" + canRecord);
        return canRecord;
    }

    public static void doStartRecord(Activity act) {
        // A null activity means init was never called or onDestroy has run.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            BlackLog.showLogW(TAG, "doStartRecord -> not initialized");
            return;
        }
        if (recorder != null) {
            BlackLog.showLogW(TAG, "doStartRecord -> already recording");
            return;
        }
        activity = act;
        MediaProjectionManager manager = (MediaProjectionManager) act.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent screen answers through this Activity's onActivityResult with the
        // ACTION_RECORD_SCREEN code.
        act.startActivityForResult(manager.createScreenCaptureIntent(), StorageConfig.ActivityRequestCodes.ACTION_RECORD_SCREEN);
    }

    public static void doPauseRecord() {
        if (recorder == null || paused) {
            BlackLog.showLogW(TAG, "doPauseRecord -> not recording");
            return;
        }
        recorder.pause();
        paused = true;
        BlackLog.showLogD(TAG, "doPauseRecord -> paused");
    }

    public static void doResumeRecord() {
        if (recorder == null || !paused) {
            BlackLog.showLogW(TAG, "doResumeRecord -> not paused");
            return;
        }
        recorder.resume();
        paused = false;
        pausedByActivity = false;
        BlackLog.showLogD(TAG, "doResumeRecord -> recording");
    }

    public static void doStopRecord() {
        if (recorder == null) {
            BlackLog.showLogW(TAG, "doStopRecord -> not recording");
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start: nothing was encoded
            BlackLog.showLogE(TAG, "doStopRecord -> " + e);
        }
        recorder.release();
        // recorder is nulled before projection.stop. The onStop callback checks recorder, so it
        // does not re-enter doStopRecord.
        recorder = null;
        display.release();
        projection.stop();
        paused = false;
        pausedByActivity = false;
        if (activity != null) {
            // Below Android 10 the service was never started; stopService then has nothing to
            // stop.
            activity.stopService(new Intent(activity, RecordScreenService.class));
        }
        BlackLog.showLogD(TAG, "doStopRecord -> saved " + videoFile);
    }

    /**
     * The capture permission's answer. From Android 10 the projection may only be taken inside the
     * foreground service, which then calls startRecord.
     */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (requestCode != StorageConfig.ActivityRequestCodes.ACTION_RECORD_SCREEN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            BlackLog.showLogW(TAG, "onActivityResult -> capture permission refused");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 a projection needs a running foreground service of type
            // mediaProjection, which receives the result code and the consent data.
            act.startForegroundService(RecordScreenService.getStartIntent(act, resultCode, data));
        } else {
            startRecord(act, resultCode, data);
        }
    }

    public static void startRecord(Context context, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null || activity == null) {
            BlackLog.showLogW(TAG, "startRecord -> no projection");
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // encoders take even sizes only
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        // The file is named record_<milliseconds>.mp4, so each recording gets its own file in the
        // app's Movies folder.
        videoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record_" + System.currentTimeMillis() + ".mp4");
        // The Context constructor exists from Android 12; earlier versions only have the
        // no-argument constructor.
        recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, output format, output file, encoder
            // settings, and then prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // The bit rate scales with pixel count: 1080 x 2400 gives 5 x 2,592,000 = 12,960,000
            // bits per second.
            recorder.setVideoEncodingBitRate(5 * width * height);
            recorder.prepare();
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "startRecord -> " + e);
            recorder.release();
            recorder = null;
            // No virtual display exists yet, so only the recorder and the projection need undoing.
            projection.stop();
            return;
        }
        // the projection also ends when the user stops it from the system's UI
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (recorder != null) {
                    doStopRecord();
                }
            }
        }, null);
        // AUTO_MIRROR copies the default display's content onto the recorder's surface at the
        // screen's density.
        display = projection.createVirtualDisplay("RecordScreen", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        BlackLog.showLogD(TAG, "startRecord -> recording " + videoFile);
    }

    public static void onPause() {
        // A pause the game already made is left alone, so pausedByActivity stays false and
        // onResume will not lift it.
        if (recorder != null && !paused) {
            doPauseRecord();
            pausedByActivity = true;
        }
    }

    public static void onResume() {
        if (pausedByActivity) {
            doResumeRecord();
        }
    }

    public static void onDestroy() {
        if (recorder != null) {
            doStopRecord();
        }
        // Clearing the activity makes later doStartRecord calls return until init runs again.
        activity = null;
        recordListener = null;
    }
}
