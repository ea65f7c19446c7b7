// Stand-in for the Facebook SDK (com.facebook.gamingservices): uploads a video to the player's media library (here: answers that no server is reachable).
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.FileNotFoundException;

public class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    /**
     * Caption ignored; onProgress is never called.
     */
    public void uploadToMediaLibrary(String caption, Uri videoUri, GraphRequest.OnProgressCallback callback) throws FileNotFoundException {
        StandInUpload.upload(context, videoUri, callback);
    }
}
