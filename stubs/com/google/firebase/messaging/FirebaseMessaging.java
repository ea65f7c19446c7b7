// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the push token. With no push server here there is no token unless a test set one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String testToken;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A finished task: the token, or the error FCM gives when its server can't be reached. */
    public Task<String> getToken() {
        String token = testToken;
        return token == null ? Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")) : Tasks.forResult(token);
    }

    /** Tests only: the token getToken answers; null for none. */
    public static void setTestToken(String token) {
        testToken = token;
    }
}
