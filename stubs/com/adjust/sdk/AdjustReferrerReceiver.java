// Stand-in for the Adjust SDK (com.adjust.sdk): the install-referrer broadcast receiver; the stand-in has no referrer to read.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
