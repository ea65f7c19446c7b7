// Stand-in for the Facebook SDK (com.facebook.applinks): deferred app links. With no network there is none: the handler gets null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(null)).start();
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
