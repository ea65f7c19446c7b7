// Stand-in for the Naver login SDK (com.nhn.android.naverlogin): Naver login. The user cancels unless a test set an account; the answer runs on the main Looper.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private static volatile String testAccessToken;

    private volatile String accessToken;
    private volatile OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final String token = testAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
            } else {
                lastErrorCode = OAuthErrorCode.NONE;
                accessToken = token;
            }
            handler.run(token != null);
        });
    }

    /** The signed-in user's access token, or null. */
    public String getAccessToken(Context context) {
        return accessToken;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /** Tests only: the account that signs in, by its access token; null for none (the user cancels). */
    public static void setTestAccount(String accessToken) {
        testAccessToken = accessToken;
    }
}
