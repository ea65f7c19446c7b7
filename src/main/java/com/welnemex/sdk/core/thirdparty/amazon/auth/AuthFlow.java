/*
 * Drives Login with Amazon through one shared instance that keeps a request context and a single
 * pending login callback. onCreate binds the context to an Activity and registers the listener
 * that receives the result of startLogin's authorize call. onResume forwards the Activity's resume
 * to that context. quickLogin instead asks the library for its stored token without a login
 * screen. Every result path, from the listener or from getToken, goes through takeCallback, so the
 * first result answers the callback and later ones find nothing.
 */
package com.welnemex.sdk.core.thirdparty.amazon.auth;

import android.app.Activity;
import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Login with Amazon. AmazonApi does the gating; this class only drives the login library. The
 * access token is what the callbacks receive on success.
 */
public class AuthFlow {

    private static final String TAG = "AZAuthFlow";

    private static AuthFlow instance;

    /**
     * Bound to the Activity last passed to onCreate; the authorize result comes back through it.
     */
    private RequestContext requestContext;
    /**
     * Only one login can be pending. A second startLogin or quickLogin before the first answers
     * replaces this callback, and the earlier caller gets no answer.
     */
    private ISDK.Callback<String> loginCallback;

    private AuthFlow() {
    }

    public static AuthFlow getInstance() {
        if (instance == null) {
            synchronized (AuthFlow.class) {
                if (instance == null) {
                    instance = new AuthFlow();
                }
            }
        }
        return instance;
    }

    /**
     * Each call makes a new context and listener that replace the earlier ones.
     */
    public void onCreate(Activity activity) {
        requestContext = RequestContext.create(activity);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                BlackLog.showLogD(TAG, "authorize onSuccess");
                notifyToken(authorizeResult.getAccessToken());
            }

            @Override
            public void onError(AuthError authError) {
                BlackLog.showLogE(TAG, "authorize onError -> " + authError);
                // Every error carries state 0, with the library error's text as the message.
                notifyError(new ErrorInfo(0, String.valueOf(authError)));
            }

            @Override
            public void onCancel(AuthCancellation authCancellation) {
                BlackLog.showLogW(TAG, "authorize onCancel");
                // Cancellation uses the same single-use slot, so a cancel that comes after a
                // result is ignored.
                ISDK.Callback<String> callback = takeCallback();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void onResume() {
        // Does nothing until onCreate or startLogin has made a context.
        if (requestContext != null) {
            requestContext.onResume();
        }
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        // The context is normally made in onCreate; an Activity that skipped Core.onCreate gets
        // one here.
        if (requestContext == null) {
            onCreate(activity);
        }
        // Stored before authorize is called so the listener registered in onCreate can find it
        // when the result arrives.
        loginCallback = callback;
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(ProfileScope.profile())
                .build());
    }

    /**
     * Answers from the token the library already holds; with none, it is an error and no login
     * screen is shown.
     */
    public void quickLogin(Activity activity, ISDK.Callback<String> callback) {
        loginCallback = callback;
        AuthorizationManager.getToken(activity, new Scope[]{ProfileScope.profile()}, new Listener<AuthorizeResult, AuthError>() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                // A null result is treated like a result without a token, so both end in the same
                // error.
                String token = authorizeResult != null ? authorizeResult.getAccessToken() : null;
                BlackLog.showLogD(TAG, "getToken onSuccess -> hasToken:" + (token != null));
                if (token == null) {
                    notifyError(new ErrorInfo(0, "Amazon access token is null"));
                } else {
                    notifyToken(token);
                }
            }

            @Override
            public void onError(AuthError authError) {
                BlackLog.showLogE(TAG, "getToken onError -> " + authError);
                notifyError(new ErrorInfo(0, String.valueOf(authError)));
            }
        });
    }

    public void logOut(Context context) {
        // The outcome is only logged; no callback is told, and a pending login callback is left in
        // place.
        AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void unused) {
                BlackLog.showLogD(TAG, "signOut onSuccess");
            }

            @Override
            public void onError(AuthError authError) {
                BlackLog.showLogE(TAG, "signOut onError -> " + authError);
            }
        });
    }

    /**
     * Each login callback is answered once; a late result after that is only logged.
     */
    private synchronized ISDK.Callback<String> takeCallback() {
        // Reading and clearing under the lock keeps two results arriving on different threads from
        // both getting the same callback.
        ISDK.Callback<String> callback = loginCallback;
        loginCallback = null;
        return callback;
    }

    private void notifyToken(String token) {
        ISDK.Callback<String> callback = takeCallback();
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    private void notifyError(ErrorInfo error) {
        ISDK.Callback<String> callback = takeCallback();
        if (callback != null) {
            callback.onError(error);
        }
    }
}
