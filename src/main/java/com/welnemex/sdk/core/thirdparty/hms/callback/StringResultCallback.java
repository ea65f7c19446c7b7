/*
 * Callback interface that delivers a single String through results.
 */
package com.welnemex.sdk.core.thirdparty.hms.callback;

public interface StringResultCallback {
    void results(String result);
}
