package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Application;

import com.ixbevia.tools.log.BlackLog;

/**
 * Start-up hook for Firebase messaging. No Firebase library is built into this SDK, so it only
 * logs.
 */
public class FirebaseHelper {

    public static void init(Application application) {
        BlackLog.showLogD("FirebaseHelper", "init()");
    }
}
