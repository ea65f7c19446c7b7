/*
 * Caches the host app's package name, label, target SDK and version as static fields filled by
 * init. Before init runs they hold "" or 0.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息; 在 Application 启动时由 init 载入
 */
public class AppPackageInfo {

    private static String packageName = "";
    private static int versionCode;
    private static String versionName = "";
    private static int targetSdkVersion;
    private static String appNameLable = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        targetSdkVersion = appInfo.targetSdkVersion;
        // loadLabel resolves the app label through the PackageManager, and String.valueOf turns
        // the resulting CharSequence into a String.
        appNameLable = String.valueOf(appInfo.loadLabel(pm));
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public static String getAppNameLable() {
        return appNameLable;
    }
}
