/*
 * Reads and writes text files in the directory StorageConfig.getSdkDirectory() returns, and hands
 * the actual file work to AppFileControl.readText and writeText. Plain files sit directly in that
 * directory. Pay orders go into one subdirectory per channel, with one file per order id, and
 * getAllIabOrder reads a whole channel back into a map keyed by modification time and file name.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.welnemex.sdk.core.cache.StorageConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Text files under StorageConfig.getSdkDirectory(): app-specific external storage from Android 10,
 * shared storage below it (so the guest uid copy outlives a reinstall there).
 */
public class SdCardFileControl {
    private static final String IAB_ORDER_DIR_PREFIX = "iab_order_";

    public static boolean saveContent(Context ctx, String fileName, String content) {
        return AppFileControl.writeText(new File(StorageConfig.getSdkDirectory(), fileName), content);
    }

    public static String getContent(Context ctx, String fileName) {
        return AppFileControl.readText(new File(StorageConfig.getSdkDirectory(), fileName));
    }

    /**
     * 每个渠道一个目录, 每笔订单一个文件(文件名为订单号); 同一订单再次保存时覆盖
     */
    public static void saveIabOrder(Context ctx, String orderId, String content, String channel) {
        AppFileControl.writeText(new File(getIabOrderDir(channel), orderId), content);
    }

    /**
     * key 为 "yyyyMMddHHmmss_订单号"(保存时间在前, 供按时间排序), value 为订单内容
     */
    public static HashMap<String, String> getAllIabOrder(Context ctx, String channel) {
        HashMap<String, String> orders = new HashMap<>();
        // listFiles returns null when the channel directory does not exist yet or cannot be read,
        // so a channel that never saved an order yields an empty map.
        File[] files = getIabOrderDir(channel).listFiles();
        if (files == null) {
            return orders;
        }
        // Locale.US keeps the 14 digits ASCII whatever the device locale is. Keys stay unique
        // because file names within one directory are unique.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        for (File file : files) {
            if (file.isFile()) {
                // A file named A1, last modified at second S, gives S formatted as yyyyMMddHHmmss
                // followed by _A1. Subdirectories are skipped by the isFile check.
                orders.put(format.format(new Date(file.lastModified())) + "_" + file.getName(), AppFileControl.readText(file));
            }
        }
        return orders;
    }

    private static File getIabOrderDir(String channel) {
        return new File(StorageConfig.getSdkDirectory(), IAB_ORDER_DIR_PREFIX + channel);
    }
}
