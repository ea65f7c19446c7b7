/*
 * Wraps one app-private SharedPreferences store, named by SHARED_PREFERENCES_NAME, behind static
 * helpers that read, write, remove and clear typed values. Every helper first calls
 * getSharedPreferences, which opens the store once and then reuses the cached instance, so the
 * Context given on later calls is ignored. Writes use apply, while removeKey and clearAllKey use
 * commit and report success. The nested Config interface gathers the key strings that callers pass
 * in.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesControl
{
    /**
     * Changing this name makes the helpers open a different, initially empty store, so values
     * saved under the old name are no longer seen.
     */
    public static final String SHARED_PREFERENCES_NAME = "UnlockConfig";
    /**
     * Shared by every helper and set at most once, on the first call that supplies a non-null
     * context.
     */
    private static SharedPreferences sSharedPreferences;
    private static final int MODE_PRIVATE = Context.MODE_PRIVATE;

    /**
     * Uses a check, lock, re-check sequence so that concurrent first calls open the store only
     * once. If the instance is still null and context is null, it returns null, and the caller's
     * next method call on it throws NullPointerException.
     */
    private static SharedPreferences getSharedPreferences(Context context)
    {
        if (sSharedPreferences == null)
        {
            synchronized (SharedPreferencesControl.class)
            {
                if (sSharedPreferences == null && context != null)
                {
                    sSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
                }
            }
        }
        return sSharedPreferences;
    }

    /**
     * 清空所有数据
     *
     * @param context
     * @return
     */
    public static boolean clearAllKey(Context context)
    {
        // commit blocks the calling thread until the write to disk finishes and returns whether it
        // succeeded.
        return getSharedPreferences(context).edit().clear().commit();
    }

    /**
     * 判断一个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key)
    {
        return getSharedPreferences(context).contains(key);
    }

    /**
     * 获取boolean类型值
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        // Returns defValue when the key is absent. A value stored under this key with another type
        // makes the lookup throw ClassCastException, and the same holds for the other getters.
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    /**
     * 获取int类型值
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static int getInt(Context context, String key, int defValue)
    {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * 获取long类型值
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static long getLong(Context context, String key, long defValue)
    {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    /**
     * 获取String类型值
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(Context context, String key, String defValue)
    {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * 设置boolean类型值，使用apply进行异步执行
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, String key, boolean value)
    {
        // apply updates the in-memory values at once, so a following getBoolean sees the new
        // value. The disk write runs later and its failure is not reported; the other put helpers
        // behave the same way.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 设置int类型值，使用apply进行异步执行
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putInt(Context context, String key, int value)
    {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * 设置long类型值，使用apply进行异步执行
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putLong(Context context, String key, long value)
    {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * 设置String类型值，使用apply进行异步执行
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value)
    {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 删除某个key对应的值
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean removeKey(Context context, String key)
    {
        // Uses commit like clearAllKey, so the caller learns whether the removal reached disk.
        return getSharedPreferences(context).edit().remove(key).commit();
    }

    /**
     * Key names for the store. The constants are plain strings, so a key read with a different
     * getter type than it was written with throws, as noted for getBoolean.
     */
    public interface Config
    {
        String _KEY_Requested_Necessary_Permission = "Requested_Necessary_Permission"; // 是否请求了必要权限
        String _KEY_Requested_Necessary_Permission_CAMERA = "Requested_Necessary_Permission_Camera"; // 是否请求了相机权限
        String _KEY_Requested_Necessary_Permission_AUDIO = "Requested_Necessary_Permission_Audio"; // 是否请求了麦克风权限
        String _KEY_FIRST_LOGIN = "FirstLogin";
        String _KEY_FIRST_GAME = "FirstGame";
        String _KEY_ACTIVE_TIME = "ActiveTime";
        String _KEY_REAL_UUID = "Sdk_Real_Uuid";
        String _KEY_HMS_OAID = "Sdk_Hms_Oaid";
        String _KEY_LAST_PLATFORM_ORDERID_WITH_GOOGLEPLAY = "LastPlatformOrderId_With_GooglePlay";

        /**
         * Per its own comment this is an order-number prefix, and its trailing colon separates it
         * from the order number that follows in the composed key.
         */
        String _KEY_PREFIX_ORDER = "Sdk_Trade_Sn:";//订单号前缀
        String _KEY_PREFIX_UNSENT_ORDER = "Sdk_Unsent_Order";

        /**
         * Access_Token 键前缀
         */
        String _KEY_WEB_ACCESS_TOKEN_HEAD = "WebAccessToken_";
        String _KEY_UNREAD_MSG_NUM = "unread_msg_num";
        String _KEY_RED_POINT_STATE = "red_point_state";
        String _KEY_SHIFT_TASK_COMPLETE = "Shift_Task_Complete";
        String _KEY_FEEDBACK_PROBLEM_TIME = "Feedback_Problem_Time";
        String _KEY_AUTO_FIVESTAR_REVIEWS_POPUP = "Auto_FiveStar_Reviews_Popup";
        String _KEY_AUTO_USER_ACCOUNT_CENTER_POPUP = "Auto_User_Account_Center_Popup";
        String _KEY_SUCCESSFUL_PAYMENT_NUMBER = "Successful_Payment_Number";
        String _KEY_APP_USER_READ_TERM_CONFIRM = "App_User_Read_Term_Confirm";
        String _KEY_INTEGRAL_HOT_DOT_TIME = "integral_hot_dot_time";
        /**
         * 公告相关
         */
        String _KEY_BULLETIN_EVENT_SHOW_COUNT = "bulletin_event_show_count";
        String _KEY_GUEST_USER_ID = "GuestUserId"; // 游客账号
        String _KEY_LAST_LOGIN_USER_ID = "LastLoginUserId"; // 上一次登录的用户Id
        String _KEY_OLD_LOGIN_USER_ID = "OldLoginUserId"; // 老登录的用户Id
        /**
         * 登录账号
         */
        String _KEY_LAST_LOGIN_ACCOUNT = "LastLoginAccount";
        String _KEY_LAST_LOGIN_PASSWORD = "LastLoginPassword";
        String _KEY_LAST_LOGIN_TIME = "LastLoginTime";
        String _KEY_LAST_LOGIN_NICKNAME = "LastLoginNickname";
		String _KEY_LOGIN_SUCCESS_USER_TYPE = "LoginSuccessFlag";//登录之后的账号类型
        String _KEY_GUEST_API_URL = "GuestApiUrl";

        String _KEY_CLEAR_APP_OPENID_LAST_TIME = "Clear_App_OpenId_Last_Time";
        String _KEY_CLEAR_APP_OPENID_NUM = "Clear_App_OpenId_Num";
        String _KEY_UGCOIN_SET_TWOPWD_SEND_EMAIL_VERIFICATIONCODE_RECOVERYTIME = "UGCoinSetTwoPwd_SendEmailVerificationCodeRecoveryTime";
    }
}
