/*
 * Video variant of the upload callback: it always passes isVideo true and turns upload progress
 * into a whole percentage on a ProgressBar.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.content.Context;
import android.widget.ProgressBar;

import com.facebook.GraphRequest;

/**
 * 媒介上传进度监听器
 */
class UploadProgressCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {
    private ProgressBar progressBar;

    public UploadProgressCallback(Context context, ProgressBar progressBar) {
        super(context, true);
        this.progressBar = progressBar;
    }

    @Override
    public void onProgress(long current, long max) {
        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25, rounded to the nearest whole percent.
        this.progressBar.setProgress(
                (int) Math.round((double) current / (double) max * 100.0));
    }
}
