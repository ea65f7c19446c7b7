// Stand-in for Unity Ads (com.unity3d.ads): with no network no ad can load, unless a test set ads ready; callbacks on the main Looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Initialization completes; a load fails with NO_FILL unless a test set ads ready. A loaded ad
 * shows (start, then complete as COMPLETED) and must be loaded again before the next show.
 */
public final class UnityAds {

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static boolean testReady;
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {
    }

    public static boolean isSupported() {
        // Always true here; Unity Ads reports false on devices it does not support.
        return true;
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        // The game id and test mode are ignored and initialization always completes, whereas Unity
        // Ads fails it with INVALID_ARGUMENT for an invalid game id.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (LOCK) {
                initialized = true;
            }
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ready;
            boolean init;
            synchronized (LOCK) {
                init = initialized;
                ready = init && testReady;
                if (ready) {
                    loaded.add(placementId);
                }
            }
            if (listener == null) {
                return;
            }
            if (!init) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            } else if (ready) {
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean ready;
            synchronized (LOCK) {
                ready = loaded.remove(placementId);
            }
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    // ---- for tests only ----

    /** Tests only: whether loads succeed (an ad is available). */
    public static void setTestReady(boolean ready) {
        synchronized (LOCK) {
            testReady = ready;
        }
    }

    /** Tests only: back to not initialized, nothing loaded, not ready. */
    public static void resetTestState() {
        synchronized (LOCK) {
            initialized = false;
            testReady = false;
            loaded.clear();
        }
    }
}
