package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;

/**
 * Singleton for the Naver game lounge. No Naver game library is built into this SDK, so both
 * calls only log; init runs on every Activity's onCreate.
 */
public class NaverGameApi {

    private static final String TAG = "NaverGameApi";

    private static NaverGameApi instance;

    private NaverGameApi() {
    }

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
        BlackLog.showLogD(TAG, "init() -> no Naver game library");
    }

    public void startHome(Activity activity) {
        BlackLog.showLogW(TAG, "startHome() -> no Naver game library");
    }
}
