/*
 * Static readers of device and app facts: Android ID, the wlan0 MAC address, model, OS release,
 * active network type, IMEI and the app's version code. getMac, getNetworkName, getTelephonyIMEI
 * and getVersionCode catch any exception and return "" instead of throwing, or 0 in the case of
 * the version code.
 */
package com.ixbevia.tools.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * wlan0 的 MAC 地址, 取不到时为 ""
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, matched ignoring case, is read; every other
                // interface is skipped.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // A wlan0 interface without a hardware address ends the search with "" rather than
                // looking further.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon; for example, {0x0A,
                    // 0xFF} gives "0A:FF:" before the trailing colon is dropped.
                    sb.append(String.format("%02X:", b));
                }
                // The check avoids deleting from an empty builder when the address has zero bytes.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型名称, eg: WIFI, MOBILE; 无网络时为 ""
     */
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected also yields "".
            if (info != null && info.isConnected()) {
                return info.getTypeName();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Android 10 起无权限读取 IMEI, 此时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTelephonyIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
