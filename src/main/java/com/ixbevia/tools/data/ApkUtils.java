/*
 * Asks the package manager which installer package installed this app, looked up by the app's own
 * package name.
 */
package com.ixbevia.tools.data;

import android.content.Context;

/**
 * 安装包信息
 */
public class ApkUtils {

    /**
     * 安装来源(应用市场)包名, 未知时为 null
     */
    public static String getInstallMarkerPackageName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
