/*
 * Handles the Graph response of a gaming media upload. An error is logged, and a success shows a
 * short toast with the returned media id, read from "video_id" for videos and "id" otherwise.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * 媒介上传监听器
 */
class MediaUploadCallback implements GraphRequest.Callback {

    private static final String TAG = "MediaUploadCallback";
    private final Context context;
    private boolean isVideo;

    public MediaUploadCallback(Context context, boolean isVideo) {
        this.isVideo = isVideo;
        this.context = context;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() != null) {
            Log.e(TAG, "Media Upload Failed: " + response.getError().toString());
        }else {
            String success = "Upload Complete. Media ID: " +
                    response.getJSONObject().optString(isVideo ? "video_id" : "id");
            Toast.makeText(context, success, Toast.LENGTH_SHORT).show();
        }
    }
}
