/*
 * Keeps login data in preferences: the last successful login (account, password, time, user id,
 * type and nickname) and a list of saved accounts stored as a JSON array of objects with account,
 * password and save time. saveAccountData moves an account to the front, so the list stays newest
 * first with one entry per account. Passwords are read through an expiry check against their save
 * time, both for the last login and for listed accounts, and init drops listed accounts past the
 * limit.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.StorageConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last successful login and the saved accounts (newest first). A saved password expires
 * StorageConfig.DURATION_30_DAYS after it was saved; an expired one reads as "".
 */
public class AccountInfoControl {
    private static final String TAG = "AccountInfoControl";

    private static final String KEY_ACCOUNT_LIST = "Sdk_Account_List";
    private static final String _ACCOUNT = "account";
    private static final String _PASSWORD = "password";
    private static final String _TIME = "time";

    /**
     * 登录成功后清理已过期的账号
     */
    public static void init(Context context) {
        // Each entry's time is the millisecond string written by saveAccountData; an unreadable
        // time parses to 0 and therefore counts as expired.
        List<Map<String, String>> accounts = getAllAccount(context);
        List<Map<String, String>> alive = new ArrayList<>();
        for (Map<String, String> account : accounts) {
            if (!isExpired(parseTime(account.get(_TIME)))) {
                alive.add(account);
            }
        }
        // The list is written back only when an entry was removed.
        if (alive.size() != accounts.size()) {
            BlackLog.showLogD(TAG, "init -> removed " + (accounts.size() - alive.size()) + " expired accounts");
            saveAccounts(context, alive);
        }
    }

    public static void saveLoginSuccessUserId(Context context, String userId) {
        // Each save method writes only its own keys, so a caller has to call every one it needs.
        SharedPreferencesControl.putString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_USER_ID, userId);
    }

    public static void saveLoginSuccessUserType(Context context, int userType, String nickName) {
        SharedPreferencesControl.putInt(context, SharedPreferencesControl.Config._KEY_LOGIN_SUCCESS_USER_TYPE, userType);
        SharedPreferencesControl.putString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_NICKNAME, nickName);
    }

    /**
     * 加入(或更新)账号列表, 放在最前
     */
    public static void saveAccountData(Context context, String account, String password) {
        List<Map<String, String>> accounts = getAllAccount(context);
        // Removing first keeps one entry per account; re-saving also resets its time and so
        // restarts its expiry.
        removeFrom(accounts, account);
        Map<String, String> item = new HashMap<>();
        item.put(_ACCOUNT, account);
        item.put(_PASSWORD, password);
        // Stored as a string because entries are string maps; parseTime reads it back.
        item.put(_TIME, String.valueOf(System.currentTimeMillis()));
        accounts.add(0, item);
        saveAccounts(context, accounts);
    }

    public static void saveLoginInfo(Context context, String account, String password) {
        SharedPreferencesControl.putString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_ACCOUNT, account);
        SharedPreferencesControl.putString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_PASSWORD, password);
        // The last-login password ages from this time, not from the account list's time.
        SharedPreferencesControl.putLong(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_TIME, System.currentTimeMillis());
    }

    public static String getLastLoginSuccessAccount(Context context) {
        return SharedPreferencesControl.getString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_ACCOUNT, "");
    }

    public static String getLastLoginSuccessPwd(Context context) {
        // A time never saved reads as 0, far past the limit, so an unsaved password returns "".
        long time = SharedPreferencesControl.getLong(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_TIME, 0L);
        if (isExpired(time)) {
            return "";
        }
        return SharedPreferencesControl.getString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_PASSWORD, "");
    }

    /**
     * 未保存或已过期时返回 ""
     */
    public static String getAccountPwd(Context context, String account) {
        for (Map<String, String> item : getAllAccount(context)) {
            // A null account matches nothing and ends with ""; only the first matching entry is
            // checked.
            if (account != null && account.equals(item.get(_ACCOUNT))) {
                return isExpired(parseTime(item.get(_TIME))) ? "" : item.get(_PASSWORD);
            }
        }
        return "";
    }

    public static String getLoginNickName(Context context) {
        return SharedPreferencesControl.getString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_NICKNAME, "");
    }

    /**
     * 0 表示没有登录过
     */
    public static int getLoginSuccessUserType(Context context) {
        return SharedPreferencesControl.getInt(context, SharedPreferencesControl.Config._KEY_LOGIN_SUCCESS_USER_TYPE, 0);
    }

    /**
     * 每项含 "account" 与 "password"(以及保存时间 "time")
     */
    public static List<Map<String, String>> getAllAccount(Context context) {
        List<Map<String, String>> accounts = new ArrayList<>();
        String json = SharedPreferencesControl.getString(context, KEY_ACCOUNT_LIST, "");
        // Nothing saved yet returns an empty list without parsing.
        if (json.isEmpty()) {
            return accounts;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> item = new HashMap<>();
                // optString gives "" for a missing key, so every entry carries all three keys.
                item.put(_ACCOUNT, object.optString(_ACCOUNT));
                item.put(_PASSWORD, object.optString(_PASSWORD));
                item.put(_TIME, object.optString(_TIME));
                accounts.add(item);
            }
        } catch (JSONException e) {
            // On corrupt JSON the entries parsed before the error are still returned.
            BlackLog.showLogE(TAG, "getAllAccount -> " + e);
        }
        return accounts;
    }

    /**
     * 从列表中删除; 删除的是上次登录的账号时一并清掉其密码
     */
    public static boolean removeAccountData(Context context, String account) {
        List<Map<String, String>> accounts = getAllAccount(context);
        if (!removeFrom(accounts, account)) {
            return false;
        }
        saveAccounts(context, accounts);
        // The last-login password is cleared only when the removed account is the last login, and
        // only after the list was found to hold it.
        if (account.equals(getLastLoginSuccessAccount(context))) {
            SharedPreferencesControl.putString(context, SharedPreferencesControl.Config._KEY_LAST_LOGIN_PASSWORD, "");
        }
        return true;
    }

    private static boolean removeFrom(List<Map<String, String>> accounts, String account) {
        for (int i = 0; i < accounts.size(); i++) {
            // Only the first match is removed; saveAccountData removes before adding, so the list
            // holds one entry per account.
            if (accounts.get(i).get(_ACCOUNT).equals(account)) {
                accounts.remove(i);
                return true;
            }
        }
        return false;
    }

    private static void saveAccounts(Context context, List<Map<String, String>> accounts) {
        JSONArray array = new JSONArray();
        for (Map<String, String> item : accounts) {
            // Each entry becomes one JSON object with the same three keys getAllAccount reads back
            // by name.
            array.put(new JSONObject(item));
        }
        SharedPreferencesControl.putString(context, KEY_ACCOUNT_LIST, array.toString());
    }

    private static long parseTime(String time) {
        try {
            // Null or non-numeric input gives 0, treated as saved at the epoch.
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static boolean isExpired(long savedTime) {
        // Strictly greater, so a save exactly at the limit still counts as valid; one saved 10 ms
        // ago is never expired.
        return System.currentTimeMillis() - savedTime > StorageConfig.DURATION_30_DAYS;
    }
}
