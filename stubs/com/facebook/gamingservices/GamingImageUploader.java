// Stand-in for the Facebook SDK (com.facebook.gamingservices): uploads an image to the player's media library (here: answers that no server is reachable).
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.FileNotFoundException;

public class GamingImageUploader {
    private final Context context;

    public GamingImageUploader(Context context) {
        this.context = context;
    }

    /**
     * Caption and dialog flag are ignored.
     */
    public void uploadToMediaLibrary(String caption, Uri imageUri, boolean shouldLaunchMediaDialog, GraphRequest.Callback callback) throws FileNotFoundException {
        StandInUpload.upload(context, imageUri, callback);
    }
}
