/*
 * Opens the Naver game lounge home from an Activity when the NNGLink library is present; otherwise
 * the call does nothing.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.navercorp.nng.android.sdk.NNGLink;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;

/**
 * Singleton for the Naver game lounge library. The lounge needs no set-up, so init only logs; it
 * runs on every Activity's onCreate.
 */
public class NaverGameApi extends BaseThirdPartyApi {

    private static final String TAG = "NaverGameApi";

    private static NaverGameApi instance;

    private NaverGameApi() {
    }

    /**
     * Creates the one instance lazily, with a second null check inside the lock.
     */
    public static NaverGameApi getInstance() {
        if (instance == null) {
            synchronized (NaverGameApi.class) {
                if (instance == null) {
                    instance = new NaverGameApi();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        BlackLog.showLogD(TAG, "init()");
    }

    public void startHome(Activity activity) {
        // A missing library or a null Activity makes this return silently, since there is no
        // callback to report to.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || activity == null) {
            return;
        }
        BlackLog.showLogD(TAG, "startHome()");
        NNGLink.startHome(activity);
    }

    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            // Naming NNGLink.class loads the lounge library; when it is absent the
            // NoClassDefFoundError is caught and the check gives false.
            return super.isClassRun(st, NNGLink.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }
}
