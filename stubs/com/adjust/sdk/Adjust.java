// Stand-in for the Adjust SDK (com.adjust.sdk): attribution. With no network nothing is sent; what the app gives is kept for tests to read.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Adjust {
    private static final Object LOCK = new Object();
    private static AdjustConfig config;
    private static boolean resumed;
    private static String pushToken;
    private static String testAdid;
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    /**
     * Only stores the config; the Adjust SDK would start tracking sessions here.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        synchronized (LOCK) {
            config = adjustConfig;
        }
    }

    public static void onResume() {
        synchronized (LOCK) {
            resumed = true;
        }
    }

    public static void onPause() {
        synchronized (LOCK) {
            resumed = false;
        }
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (LOCK) {
            // Only kept for getTestTrackedEvents; the Adjust SDK would send the event to its
            // servers.
            trackedEvents.add(event);
        }
    }

    public static void addSessionCallbackParameter(String key, String value) {
        synchronized (LOCK) {
            sessionCallbackParameters.put(key, value);
        }
    }

    public static void setPushToken(String token) {
        synchronized (LOCK) {
            pushToken = token;
        }
    }

    public static void setPushToken(String token, Context context) {
        setPushToken(token);
    }

    /** The Adjust device id comes from Adjust's server: none here unless a test set one. */
    public static String getAdid() {
        synchronized (LOCK) {
            return testAdid;
        }
    }

    /** Only Amazon Fire devices have an Amazon ad id; this is not one. */
    public static String getAmazonAdId(Context context) {
        return null;
    }

    /** Read from Google Play services off the main thread; the answer (null when none) comes on the main Looper. */
    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Thread(() -> {
            String id = null;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception ignored) {
            }
            final String googleAdId = id;
            new Handler(Looper.getMainLooper()).post(() -> onDeviceIdsRead.onGoogleAdIdRead(googleAdId));
        }).start();
    }

    // ---- for tests only ----

    /** Tests only: the config given to onCreate, or null. */
    public static AdjustConfig getTestConfig() {
        synchronized (LOCK) {
            return config;
        }
    }

    /** Tests only: whether the app is between onResume and onPause. */
    public static boolean isTestResumed() {
        synchronized (LOCK) {
            return resumed;
        }
    }

    /** Tests only: the events tracked so far, oldest first. */
    public static List<AdjustEvent> getTestTrackedEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(trackedEvents);
        }
    }

    /** Tests only: the session callback parameters given so far. */
    public static Map<String, String> getTestSessionCallbackParameters() {
        synchronized (LOCK) {
            return new LinkedHashMap<>(sessionCallbackParameters);
        }
    }

    /** Tests only: the last push token given. */
    public static String getTestPushToken() {
        synchronized (LOCK) {
            return pushToken;
        }
    }

    /** Tests only: the Adjust device id getAdid answers. */
    public static void setTestAdid(String adid) {
        synchronized (LOCK) {
            testAdid = adid;
        }
    }

    /** Tests only: forgets everything kept. */
    public static void resetTestState() {
        synchronized (LOCK) {
            config = null;
            resumed = false;
            pushToken = null;
            testAdid = null;
            sessionCallbackParameters.clear();
            trackedEvents.clear();
        }
    }
}
