// Stand-in for Login with Amazon (com.amazon.identity.auth.device.api.authorization): sign-in, token and sign-out. Answers cancelled unless a test set an account; callbacks on the main Looper.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class AuthorizationManager {

    private static volatile String testAccessToken;
    private static volatile boolean signedIn;

    private AuthorizationManager() {
    }

    /**
     * Opens no sign-in screen, unlike Login with Amazon; each listener of the request context gets
     * the answer.
     */
    public static void authorize(AuthorizeRequest request) {
        final String token = testAccessToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AuthorizeListener listener : request.requestContext.authorizeListeners()) {
                if (token == null) {
                    listener.onCancel(new AuthCancellation("sign in cancelled by the user"));
                } else {
                    signedIn = true;
                    listener.onSuccess(new AuthorizeResult(token));
                }
            }
        });
    }

    /** Answers the current token, or a result with a null token when nobody is signed in. */
    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        final String token = signedIn ? testAccessToken : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(new AuthorizeResult(token)));
    }

    public static void signOut(Context context, final Listener<Void, AuthError> listener) {
        signedIn = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(null));
    }

    /** Tests only: the account that signs in, by its access token; null for none. */
    public static void setTestAccount(String accessToken) {
        testAccessToken = accessToken;
        if (accessToken == null) {
            signedIn = false;
        }
    }
}
