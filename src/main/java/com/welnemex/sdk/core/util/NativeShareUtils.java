/*
 * Shares text, links, images and videos through the Android chooser. Text and links go as
 * text/plain, with content, link and hashtag joined by spaces; files are turned into FileProvider
 * content URIs. Only one callback can wait at a time, held in a static field, and a new share
 * cancels the one waiting. The host activity must forward its onActivityResult request code here
 * for the callback to be answered.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

/**
 * Shares through the system share sheet. The sheet is started for result, and the pending
 * callback gets onSuccess when it returns (the sheet reports no choice).
 */
public class NativeShareUtils {
    private static final String TAG = "NativeShareUtils";
    /**
     * Marks the chooser's result; onActivityResult ignores every other request code.
     */
    private static final int REQUEST_CODE_SHARE = 7105;
    // 文件分享经 FileProvider, authority 为 包名 + FILE_PROVIDER_SUFFIX
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private static ISDK.Callback<String> pendingCallback;

    public static void shareText(Activity act, String chooserTitle, String title, String content, String hashTag, ISDK.Callback<String> callback) {
        shareLink(act, chooserTitle, title, content, null, hashTag, callback);
    }

    public static void shareLink(Activity act, String chooserTitle, String title, String content, String linkUrl, String hashTag, ISDK.Callback<String> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, join(join(content, linkUrl), hashTag));
        startChooser(act, intent, chooserTitle, callback);
    }

    public static void sharePhoto(Activity act, String chooserTitle, File image, ISDK.Callback<String> callback) {
        shareFile(act, chooserTitle, image, "image/*", callback);
    }

    public static void shareVideo(Activity act, String chooserTitle, File video, ISDK.Callback<String> callback) {
        shareFile(act, chooserTitle, video, "video/*", callback);
    }

    public static void onActivityResult(int requestCode) {
        if (requestCode != REQUEST_CODE_SHARE || pendingCallback == null) {
            return;
        }
        ISDK.Callback<String> callback = pendingCallback;
        pendingCallback = null;
        // Any result code for the share request counts as success, with an empty value.
        callback.onSuccess("");
    }

    private static void shareFile(Activity act, String chooserTitle, File file, String mimeType, ISDK.Callback<String> callback) {
        // A null or absent file reports the ERR_SHARE_TYPE_UNSUPPORT state through the callback
        // without opening the chooser.
        if (file == null || !file.exists()) {
            callback.onError(new ErrorInfo(SdkError.ERR_SHARE_TYPE_UNSUPPORT.getState(), "file not found: " + file));
            return;
        }
        Uri uri;
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // set up for this authority, and that is reported with the same error state.
            uri = FileProvider.getUriForFile(act, act.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            BlackLog.showLogE(TAG, "shareFile -> " + e);
            callback.onError(new ErrorInfo(SdkError.ERR_SHARE_TYPE_UNSUPPORT.getState(), e.toString()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(act, intent, chooserTitle, callback);
    }

    private static void startChooser(Activity act, Intent intent, String chooserTitle, ISDK.Callback<String> callback) {
        // 上一次分享未返回时, 视为取消
        if (pendingCallback != null) {
            // The earlier callback is answered with a cancel before it is replaced, so it is not
            // left without an answer.
            pendingCallback.onCancel();
        }
        pendingCallback = callback;
        act.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQUEST_CODE_SHARE);
    }

    private static String join(String first, String second) {
        if (second == null || second.isEmpty()) {
            // A null first part becomes empty text, so join never returns null.
            return first == null ? "" : first;
        }
        if (first == null || first.isEmpty()) {
            return second;
        }
        return first + " " + second;
    }
}
