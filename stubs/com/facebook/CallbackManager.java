// Stand-in for the Facebook SDK (com.facebook): routes Activity results to Facebook dialogs. The stand-in's dialogs answer directly, so nothing is routed here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here; the SDK's manager hands results to the registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
