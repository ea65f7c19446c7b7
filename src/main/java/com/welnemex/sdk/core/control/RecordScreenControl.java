package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Intent;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;

/**
 * Screen recording is not available in this build: init answers false and the recording calls
 * only log.
 */
public class RecordScreenControl {
    private static final String TAG = "RecordScreenControl";

    public static boolean init(Activity act, ISDK.RecordListener listener) {
        BlackLog.showLogW(TAG, "init -> screen recording is not available");
        return false;
    }

    public static void doStartRecord(Activity act) {
        BlackLog.showLogW(TAG, "doStartRecord -> not initialized");
    }

    public static void doPauseRecord() {
        BlackLog.showLogW(TAG, "doPauseRecord -> not initialized");
    }

    public static void doResumeRecord() {
        BlackLog.showLogW(TAG, "doResumeRecord -> not initialized");
    }

    public static void doStopRecord() {
        BlackLog.showLogW(TAG, "doStopRecord -> not initialized");
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }
}
