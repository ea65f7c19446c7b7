/*
 * Scales views with ViewPropertyAnimator, giving a pop-in when a view is shown and a
 * shrink-and-restore when it is pressed.
 */
package com.welnemex.sdk.core.util;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Spring-like entrance and press feedback with plain view animations.
 */
public class ReboundUtil {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long PRESS_DURATION_MS = 100;
    private static final long INIT_DURATION_MS = 500;

    /**
     * 由小到大弹出; tension 越大越弹, friction 越大越快停下
     */
    public static void onInitAnimByView(View view, double tension, double friction) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        // The overshoot is tension / friction (40 / 8 gives 5) over a fixed 500 ms, and friction
        // must be nonzero.
        view.animate().scaleX(1f).scaleY(1f)
                .setDuration(INIT_DURATION_MS)
                .setInterpolator(new OvershootInterpolator((float) (tension / friction)))
                .start();
    }

    public static void onTouchDownByView(View view) {
        // A new scale animation replaces the running one, so releasing mid-press reverses from the
        // current scale.
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION_MS).start();
    }

    public static void onTouchUpByView(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION_MS).start();
    }
}
