// Stand-in for the Facebook SDK (com.facebook.gamingservices.cloudgaming): cloud-game login. The app does not run in Facebook's cloud unless a test says so.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

public final class CloudGameLoginHandler {
    private static volatile boolean testRunningInCloud;

    private CloudGameLoginHandler() {
    }

    public static boolean isRunningInCloud() {
        return testRunningInCloud;
    }

    public static void init(Context context) {
    }

    /** Tests only: whether the app runs in Facebook's cloud. */
    public static void setTestRunningInCloud(boolean runningInCloud) {
        testRunningInCloud = runningInCloud;
    }
}
