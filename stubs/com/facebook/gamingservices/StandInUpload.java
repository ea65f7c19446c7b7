// Stand-in for the Facebook SDK (com.facebook.gamingservices): what both media uploaders do here: read the file, then answer that no server is reachable.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class StandInUpload {
    private StandInUpload() {
    }

    static void upload(Context context, Uri uri, final GraphRequest.Callback callback) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
                    new GraphResponse(null, null, new FacebookRequestError(-1, "no network: the upload cannot reach Facebook"))));
        }
    }
}
