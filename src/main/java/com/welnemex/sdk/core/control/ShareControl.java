package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.ui.dialog.UploadDialog;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * Opens the share pop-up (UploadDialog with a ShareLayout). The UploadDialog parameters are
 * passed by position: the share layout reads the link share's second slot as the link, the hash
 * tag as its url and extInfo as WeChat's media tag.
 */
public class ShareControl {
    private static final String TAG = "ShareControl";

    /**
     * Each pop-up builds a new UploadDialog. Nothing here tracks or closes an earlier share
     * dialog.
     */
    public static void shareLinkDialogPopUp(Activity act, String linkUrl, File imgFile, String title, String content, String hashTag, String extInfo, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "shareLinkDialogPopUp -> linkUrl:" + linkUrl);
        // Argument order must match startUploadWithFile's slots. Swapping hashTag and extInfo
        // would change the url and media tag that are shared.
        UploadDialog.create(act).startUploadWithFile(act, linkUrl, imgFile, title, content, hashTag, extInfo, callback).show();
    }

    public static void sharePhotoDialogPopUp(Activity act, File imgFile, String content, String hashTag, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "sharePhotoDialogPopUp");
        // Photo share passes no title or link, only the image, text and hash tag.
        UploadDialog.create(act).startUploadFile(act, imgFile, content, hashTag, callback).show();
    }

    public static void shareTextDialogPopUp(Activity act, String content, String hashTag, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "shareTextDialogPopUp");
        UploadDialog.create(act).startUpload(act, content, hashTag, callback).show();
    }

    /**
     * UploadDialog.startUploadTwoFiles takes the video in its first file slot.
     */
    public static void shareVedioDialogPopUp(Activity act, File videoFile, File imgFile, String title, String content, String hashTag, ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "shareVedioDialogPopUp");
        // Video first, cover image second. Swapping them sends the image as the video.
        UploadDialog.create(act).startUploadTwoFiles(act, videoFile, imgFile, title, content, hashTag, callback).show();
    }
}
