// Stand-in for Firebase (com.google.firebase): the app instance the other Firebase parts belong to.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Made once per process; later calls give the same instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // Never null here; real Firebase gives null without its config resources.
            instance = new FirebaseApp();
        }
        return instance;
    }
}
