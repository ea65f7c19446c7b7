/*
 * Holds storage paths, shared constants and activity request codes for the SDK.
 * initStorageDirectory must run once, with the Application, before any directory getter. It sets
 * the private storage root that getBaseDirectory, getSdkDirectory and getPackageDirectory build
 * on, and it recomputes TEST_DIRECTORY from that root. Each getter goes one level deeper: first
 * the root, then the external storage directory name from IConfig, then the SDK directory name or
 * the package name, each ending in the file separator.
 */
package com.welnemex.sdk.core.cache;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.welnemex.sdk.frame.IConfig;

import java.io.File;

/**
 * 缓存管理单元配置
 */
public class StorageConfig {
    // 存储根目录 eg:/sdcard/
    private static String storageRoot;

    // 调试模式
    public static boolean testMode = false;

    // 分隔符
    public static final String SEPARATOR = "||";
    // 分隔符正则
    public static final String SEPARATOR_PATTERN = "\\|\\|";

    // 退出对话框图片名称
    public static final String EXIT_DIALOG_IMAGE_NAME = "exitgamedialog_image.jpg";

    // 错误页 中文
    public static final String ERROR_PAGE_ZH = "error_zh.html";
    // 错误页 英文
    public static final String ERROR_PAGE_EN = "error_en.html";

    // 超时 30秒
    public static final int TIMEOUT_MS = 30000;

    // 时间(毫秒)
    public static final long DURATION_15_MIN = 1000 * 60 * 15; // 15分钟
    public static final long DURATION_5_MIN = 1000 * 60 * 5; // 5分钟
    /**
     * Unlike its neighbours, this value is in seconds, not milliseconds: 60*60*24*28 = 2,419,200.
     */
    public static final long DURATION_28_DAYS = 60 * 60 * 24 * 28; // 28天(秒)
    public static final long DURATION_1_HOUR = 60 * 60 * 1000; // 1小时
    /**
     * Equal in value to DURATION_5_MIN, 300,000 ms, under a separate name.
     */
    public static final long RETRY_INTERVAL = 5 * 60 * 1000; // 5分钟
    public static final long DURATION_30_MIN = 1000 * 60 * 30; // 30分钟
    /**
     * The 1000L makes the product a long; in int arithmetic 60*60*24*30*1000 = 2,592,000,000 would
     * exceed the int maximum of 2,147,483,647 and wrap.
     */
    public static final long DURATION_30_DAYS = 60 * 60 * 24 * 30 * 1000L; // 30天
    /**
     * 90 * 1000 = 90,000 ms; this multiplication fits in an int, unlike the 30-day value.
     */
    public static final long DURATION_90_SEC = 90 * 1000; // 90秒

    public static final String SUB_FILE_PREFIX = "sub_";
    public static final String REWARD_FILE_EXT = ".rew";

    /**
     * Each of these request codes is distinct, so a result handler comparing against them can tell
     * the sources apart.
     */
    public static class ActivityRequestCodes {
        static final public int ACTION_SPLASH_APP_SETTINGS    = 17100;
        static final public int ACTION_SPLASH_PERM = 7100;
        static final public int ACTION_MANAGE_OVERLAY_PERMISSION = 7104;
        static final public int ACTION_APP_SETTINGS = 7534;
        static final public int ACTION_RECORD_SCREEN = 1925;

        static final public int ACTION_GOOGLE_API_RC_SIGN_IN = 9001;
        static final public int ACTION_GOOGLE_API_ONETAP_SIGN_IN = 9002;

        public static final int ACTION_ONESTORE_LOGIN_FLOW = 70010;
        public static final int ACTION_ONESTORE_IN_APP_PURCHASE = 70012;
    };

    // 存储入口
    static public void initStorageDirectory(Application context) {
        // From Android 10 (API 29) the app-specific external directory is used; older versions use
        // the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+: 使用应用专属目录, 不可用时退回缓存目录
                File file = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, and in that
                // case the internal cache directory becomes the root.
                if (file != null) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    storageRoot = file.getAbsolutePath() + File.separator;
                } else {
                    storageRoot = context.getCacheDir().getAbsolutePath() + File.separator;
                }
        } else {
            // Android 10 以下
            storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        // The TEST_DIRECTORY field initializer ran at class load while storageRoot was still null,
        // so it is rebuilt here from the real root.
        TEST_DIRECTORY = storageRoot + "test" + File.separator;
    }

    static public String getSdkDirectory() {
        // For example, root /x/ with external name a and SDK name b gives /x/a/b/.
        return getBaseDirectory() + IConfig.getSdkDirectoryName() + File.separator;
    }

    // 存储根目录 + 外部存储目录名
    public static String getBaseDirectory() {
        return storageRoot
                + IConfig.getExternalStorageDirectory() + File.separator;
    }

    static public String getPackageDirectory(Context context) {
        // Package-specific folder beside the SDK folder, under the same base directory.
        return getBaseDirectory() + context.getPackageName() + File.separator;
    }

    // 启屏页
    public static String SPLASH_ACTIVITY_CLASS = "com.welnemex.sdk.component.SplashActivity";

    // 测试目录
    public static String TEST_DIRECTORY = storageRoot + "test"
            + File.separator;

    // 调试模式提示
    public static final String TEST_MODE_MESSAGE = "当前为调测模式，请在正式上线前进行调整~";

}
