// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): keeps the user id crash reports are tagged with; it sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    /** Tests only: the user id last set, or null. */
    public static String getTestUserId() {
        return INSTANCE.userId;
    }
}
