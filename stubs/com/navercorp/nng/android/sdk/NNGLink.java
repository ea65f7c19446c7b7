// Stand-in for the Naver game lounge library (com.navercorp.nng.android.sdk): opening the lounge starts a view of the lounge's home page; nothing is shown here.
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class NNGLink {
    static final String LOUNGE_HOME = "https://game.naver.com/lounge";

    private NNGLink() {
    }

    public static void startHome(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LOUNGE_HOME)));
    }
}
