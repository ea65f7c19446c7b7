// Stand-in for the Adjust SDK (com.adjust.sdk): receives the Google ad id.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
