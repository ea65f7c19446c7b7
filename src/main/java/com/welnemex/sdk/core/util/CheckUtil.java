/*
 * Holds format checks for emails, phone numbers, passwords, UIDs, invite codes, links and
 * advertising ids, a helper that appends query parameters to a link, and a test-mode display of
 * API calls. Each pattern check returns false for null instead of throwing; the id checks also
 * reject blank text and the word null.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.component.activity.SnackbarPluginActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Input format rules and the debug echo of API calls.
 */
public class CheckUtil {
    private static final String TAG = "CheckUtil";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // 不含区号的号码, 可带 "+"
    private static final Pattern GLOBAL_PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");
    // 6-20 位可见 ASCII 字符, 不含空格
    private static final Pattern LOGIN_PWD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    // UID 为纯数字
    private static final Pattern UID = Pattern.compile("^[0-9]{4,20}$");
    /**
     * 4 to 16 ASCII letters or digits.
     */
    private static final Pattern INVITE_CODE = Pattern.compile("^[A-Za-z0-9]{4,16}$");
    // 全零的广告 id 表示用户限制了跟踪
    private static final Pattern ZERO_ID = Pattern.compile("^[0-]+$");

    /**
     * 调试模式下把接口名与参数显示在游戏界面上
     */
    public static void checkInterfaceSnackbar(String interfaceName, List<String> params) {
        // Does nothing outside test mode or when there is no game activity; params must not be
        // null, because the loop iterates over it.
        if (!StorageConfig.testMode) {
            return;
        }
        Activity act = Core.getGameActivity();
        if (act == null) {
            return;
        }
        StringBuilder text = new StringBuilder(interfaceName);
        for (String param : params) {
            text.append("\n").append(param);
        }
        BlackLog.showLogD(TAG, text);
        // The joined text is logged, then shown in SnackbarPluginActivity together with the raw
        // params.
        SnackbarPluginActivity.launch(act, text, params);
    }

    /**
     * The log tools keep no buffer, so there is nothing to write yet.
     */
    public static void saveLogDateToFile(Activity act) {
        BlackLog.showLogD(TAG, "saveLogDateToFile -> " + (act != null ? act.getClass().getSimpleName() : "null"));
    }

    public static boolean checkEmail(String email) {
        return matches(EMAIL, email);
    }

    public static boolean checkGlobalPhone(String phone) {
        return matches(GLOBAL_PHONE, phone);
    }

    public static boolean checkLoginPwd(String pwd) {
        return matches(LOGIN_PWD, pwd);
    }

    public static boolean checkUID(String uid) {
        return matches(UID, uid);
    }

    public static boolean checkInviteCode(String code) {
        return matches(INVITE_CODE, code);
    }

    /**
     * 非空的 http(s) 链接
     */
    public static boolean checkLink(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }

    /**
     * 把参数拼到链接后: 链接已有 "?" 时用 "&", 否则用 "?"
     */
    public static String checkLinkAndSpliceParameter(String url, String params) {
        if (url == null) {
            return "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        // For example, "p" with "x=1" gives "p?x=1", "p?y=2" gives "p?y=2&x=1", and "p?" gives
        // "p?x=1". A null url gives "", and empty params leave the url unchanged.
        if (!url.contains("?")) {
            return url + "?" + params;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        return url + "&" + params;
    }

    public static boolean checkHmsOaid(String oaid) {
        return isUsableId(oaid);
    }

    public static boolean checkGoogleAdid(String adid) {
        return isUsableId(adid);
    }

    private static boolean isUsableId(String id) {
        // The id is trimmed before each test, so padded values are judged on their content; the
        // pattern rejects any id made only of '0' and '-'.
        return id != null && !id.trim().isEmpty() && !"null".equalsIgnoreCase(id.trim())
                && !ZERO_ID.matcher(id.trim()).matches();
    }

    private static boolean matches(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).matches();
    }
}
