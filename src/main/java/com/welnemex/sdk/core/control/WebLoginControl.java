/*
 * Runs a browser-based login and keeps the access tokens it returns. startLogin builds the login
 * URL with a tag, registers a WebAccessListener in a static map under "loginType_tag" and opens
 * the URL; the result comes back later as an Intent whose data URI carries type, tag, accessToken
 * and errorMsg, and isReceiveSchemeIntentAccessToken matches it to the stored listener. A received
 * token is saved in shared preferences under "WebAccessToken_" plus the login type, where isLogin,
 * quickLogin and logOut read or remove it. Each listener is removed once it fires, so one login
 * attempt is answered once.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.HashMap;

public class WebLoginControl {

    private static final String TAG = "WebLoginControl";

    /**
     * Receives the outcome of one pending web login; the implementation made in startLogin
     * forwards it to an ISDK.Callback and then unregisters itself.
     */
    public interface WebAccessListener {
        void onSuccess(String accessToken);

        void onFail(String errMsg);

        void onCancel();
    }

    /**
     * One token is kept per login type, so saving again for the same type overwrites the earlier
     * token.
     */
    private static void saveAccessToken(Context context, String loginType, String accessToken) {
        BlackLog.showLogD(TAG, "saveAccessToken -> loginType:"+loginType);
        SharedPreferencesControl.putString(context, "WebAccessToken_" + loginType, accessToken);
    }

    private static String readAccessToken(Context context, String loginType) {
        String accessToken = SharedPreferencesControl.getString(context, "WebAccessToken_" + loginType, "");
        BlackLog.showLogD(TAG, "readAccessToken -> loginType:"+loginType);
        return accessToken;
    }

    private static void deleteAccessToken(Context context, String loginType) {
        BlackLog.showLogD(TAG, "deleteAccessToken -> loginType:"+loginType);
        SharedPreferencesControl.removeKey(context, "WebAccessToken_" + loginType);
    }

    /**
     * Uses the same key as deleteAccessToken, but is callable from outside this class.
     */
    public static void clearAccessTokenBy(Context context, String loginType) {
        BlackLog.showLogD(TAG, "clearAccessTokenBy -> loginType:"+loginType);
        SharedPreferencesControl.removeKey(context, "WebAccessToken_" + loginType);
    }

    /**
     * Example: type "google" and tag "a" give the key "google_a".
     */
    private static String makeListenerKey(String loginType, String tag) {
        return loginType + "_" + tag;
    }

    /**
     * A second registration under the same key replaces the first listener, which then never hears
     * back.
     */
    private static boolean registerListener(String loginType, String tag, WebAccessListener webListener) {
        try {
            sMap.put(makeListenerKey(loginType, tag), webListener);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean removeListener(String loginType, String tag) {
        try {
            sMap.remove(makeListenerKey(loginType, tag));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static WebAccessListener getListener(String loginType, String tag) {
        String key = makeListenerKey(loginType, tag);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return sMap.get(key);
    }

    /**
     * Lets the caller give up on a pending login: the listener gets onCancel and is dropped, so a
     * later Intent for the same key finds no listener.
     */
    public static void noLongerWaitToAccessListen(String loginType, String tag) {
        BlackLog.showLogD(TAG, "noLongerWaitToAccessListen -> loginType:"+loginType+" tag:"+tag);
        WebAccessListener listener = getListener(loginType, tag);
        if (listener != null) {
            listener.onCancel();
        }
        removeListener(loginType, tag);
    }

    /**
     * Returns true whenever the URI has a login type, even if no listener was waiting; false means
     * the Intent was not a login return.
     */
    public static boolean isReceiveSchemeIntentAccessToken(Context context, Intent intent) {
        BlackLog.showLogD(TAG, "isReceiveSchemeIntentAccessToken called");
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String loginType = uri.getQueryParameter("type");
        String tag = uri.getQueryParameter("tag");
        String accessToken = uri.getQueryParameter("accessToken");
        String errMsg = uri.getQueryParameter("errorMsg");
        BlackLog.showLogI(TAG, "isReceiveSchemeIntentAccessToken -> loginType:"+loginType+" tag:"+tag+" errorMsg:"+errMsg);
        if (TextUtils.isEmpty(loginType)) {
            return false;
        }
        // A missing tag is treated as empty so it matches a login started with tag "", whose key
        // is "type_".
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        WebAccessListener listener = getListener(loginType, tag);
        if (listener != null) {
            // An empty token counts as failure, and a missing errorMsg becomes "LOGIN ERROR".
            if (TextUtils.isEmpty(accessToken)) {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "LOGIN ERROR";
                }
                listener.onFail(errMsg);
            } else {
                // The token is saved before the listener runs, so a callback that calls isLogin or
                // quickLogin already sees it.
                saveAccessToken(context, loginType, accessToken);
                listener.onSuccess(accessToken);
            }
        }
        // Runs whether or not a listener was found; the listener's own handlers also remove it,
        // and removing a key that is already gone leaves the map unchanged.
        removeListener(loginType, tag);
        return true;
    }

    private static final HashMap<String, WebAccessListener> sMap = new HashMap<>();

    public static boolean isLogin(Context context, String loginType) {
        BlackLog.showLogD(TAG, "isLogin -> loginType:"+loginType);
        // Login state is only whether a non-empty token is stored locally; no server is asked.
        return !TextUtils.isEmpty(readAccessToken(context, loginType));
    }

    public static void quickLogin(Activity activity, String loginType, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "quickLogin -> loginType:"+loginType);
        // Reuses the stored token without opening the browser; with no stored token the callback
        // gets ErrorInfo -1025.
        String accessToken = readAccessToken(activity, loginType);
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                ErrorInfo errorInfo=new ErrorInfo(-1025, "Access Token Error");
                callback.onError(errorInfo);
                BlackLog.showLogI(TAG, "quickLogin Callback.onError() -> loginType:"+loginType, errorInfo);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(accessToken);
                BlackLog.showLogI(TAG, "quickLogin Callback.onSuccess() -> loginType:"+loginType);
            }
        }

    }

    public static void logOut(Context context, String loginType) {
        BlackLog.showLogD(TAG, "logOut -> loginType:"+loginType);
        deleteAccessToken(context, loginType);
    }

    public static void startLogin(Activity activity, String loginType, final String tag, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "startLogin -> loginType:"+loginType+" tag:"+tag);
        // The tag is appended only when a URL came back; an empty URL is passed to checkLink as it
        // is, and on failure the callback gets ERR_WEB_LOGIN_LINK_ERROR before any listener is
        // registered.
        String webLoginUrl = IConfig.getWebLoginUrl(loginType, GameConfig.getGameId());
        if(!TextUtils.isEmpty(webLoginUrl)){
            webLoginUrl += "&tag=" + tag;
        }
        if (!CheckUtil.checkLink(webLoginUrl)) {
            ErrorInfo errorInfo=SdkError.ERR_WEB_LOGIN_LINK_ERROR;
            callback.onError(errorInfo);
            BlackLog.showLogI(TAG, "startLogin Callback.onError() -> loginType:"+loginType, errorInfo);
            return;
        }
        // The listener is registered before the browser opens, so a return Intent that arrives
        // quickly still finds it.
        registerListener(loginType, tag, new WebAccessListener() {
            @Override
            public void onSuccess(String accessToken) {
                if (callback != null) {
                    callback.onSuccess(accessToken);
                    BlackLog.showLogI(TAG, "startLogin Callback.onSuccess -> loginType: "+loginType);
                }
                removeListener(loginType, tag);
            }

            @Override
            public void onFail(String errMsg) {
                if (callback != null) {
                    ErrorInfo errorInfo=new ErrorInfo(-1025, errMsg);
                    callback.onError(errorInfo);
                    BlackLog.showLogI(TAG, "startLogin Callback.onError() -> loginType:"+loginType, errorInfo);
                }
                removeListener(loginType, tag);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                    BlackLog.showLogI(TAG, "startLogin Callback.onCancel() -> loginType:"+loginType);
                }
                removeListener(loginType, tag);
            }
        });
        OpenUrlControl.openLinks(activity, webLoginUrl);
        BlackLog.showLogI(TAG, "startLogin OpenUrlControl.openLinks() -> webLoginUrl:"+webLoginUrl);
    }

}
