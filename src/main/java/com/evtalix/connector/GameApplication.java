/*
 * Application subclass that, on creation, calls FbKeystoreUtil.getKeyHashes, sets the H5GameLog
 * debug level and starts a background GET to a fixed endpoint. The JSON field "azGameUrl" from the
 * response is saved as the "game_url" preference that GameActivity reads. startTime marks when the
 * request began and is zeroed once a response parses.
 */
package com.evtalix.connector;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.evtalix.connector.util.FbKeystoreUtil;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.NetworkUtil;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.unlockgame.UnlockGameApplication;

import org.json.JSONObject;

public class GameApplication extends UnlockGameApplication {

    private final String REQUEST_URL = "http://game-login.example/game/api/azLoginUrl";

    public static long startTime = System.currentTimeMillis();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FbKeystoreUtil.getKeyHashes(this);
        H5GameLog.setDebug(1);
        requestGameUrl(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void requestGameUrl(final Context ctx)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so application start does not wait on the network.
                String response = NetworkUtil.sendGetRequest(REQUEST_URL);
                H5GameLog.showLogI("requestGameUrl -> response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String link = json.getString("azGameUrl");
                    if (checkLink(link))
                        SharedPreferencesControl.putString(ctx,"game_url",link);
                    H5GameLog.showLogI("requestGameUrl -> Load New GameUrl: " + link);
                    // Reached whenever "azGameUrl" parses, even when checkLink rejected it.
                    startTime = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Runs right after start(), normally before the worker finishes.
        startTime = System.currentTimeMillis();
    }

    private static boolean checkLink(String link)
    {
        if (TextUtils.isEmpty(link)) return false;
        return (link.indexOf("https://") == 0 || link.indexOf("http://") == 0);
    }

    public static String getJavascriptPrefix()
    {
        return "UnlockGameSDK";
    }
}
