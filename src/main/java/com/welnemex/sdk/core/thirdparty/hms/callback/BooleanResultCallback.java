/*
 * Callback receiving one boolean answer, used by InAppPayHelper.checkEnv.
 */
package com.welnemex.sdk.core.thirdparty.hms.callback;

public interface BooleanResultCallback {
    void results(boolean isSupport);
}
