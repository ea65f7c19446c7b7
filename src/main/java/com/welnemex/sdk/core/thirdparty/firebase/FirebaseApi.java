package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Application;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Singleton over Firebase: app start-up, the crash-report user id and the messaging token. Every
 * call first checks through isClassRun that the Firebase classes are present; they sit on the
 * launch and login paths and never throw.
 */
public class FirebaseApi extends BaseThirdPartyApi {

    private static final String TAG = "FirebaseApi";

    private static FirebaseApi instance;

    private FirebaseApi() {
    }

    public static FirebaseApi getInstance() {
        if (instance == null) {
            synchronized (FirebaseApi.class) {
                if (instance == null) {
                    instance = new FirebaseApi();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        super.init();
        // Without Firebase classes this returns quietly and initializeApp is never called.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        FirebaseApp.initializeApp(application);
    }

    public void setCrashlyticsUserIdentifier(String userId) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "setCrashlyticsUserIdentifier -> " + userId);
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * The messaging token arrives on the main thread. An empty token or a failed request ends in
     * onError with state -1.
     */
    public void getPushToken(final ISDK.Callback<String> callback) {
        // Without Firebase classes the callback is never called, neither success nor error.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // The callback must not be null: both listeners call it without a check.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    BlackLog.showLogI(TAG, "get token: " + token);
                    if (TextUtils.isEmpty(token)) {
                        callback.onError(new ErrorInfo(-1, "get token error"));
                    } else {
                        callback.onSuccess(token);
                    }
                })
                .addOnFailureListener(e -> {
                    BlackLog.showLogI(TAG, "get token failed, " + e);
                    // A failure gives the same message as an empty token; the exception text is
                    // only logged.
                    callback.onError(new ErrorInfo(-1, "get token error"));
                });
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            return super.isClassRun(st, FirebaseApp.class, FirebaseCrashlytics.class, FirebaseMessaging.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
