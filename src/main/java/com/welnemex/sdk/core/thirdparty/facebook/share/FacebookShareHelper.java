/*
 * Builds share content in one of the public methods (link, mixed media, video, or photos from
 * files or bitmaps) and hands it to show. show picks the feed or Messenger dialog by shareTo and
 * ties its callback to the single shared CallbackManager. The host must forward activity results
 * to onActivityResult so the dialog's outcome reaches the caller's callback. Null lists and null
 * entries are skipped rather than failing.
 */
package com.welnemex.sdk.core.thirdparty.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.List;

/**
 * Facebook sharing through the share dialogs. FacebookApi does the gating. shareTo 0 posts to the
 * feed, 1 sends through Messenger.
 */
public class FacebookShareHelper {

    private static final String TAG = "FBShareHelper";

    private static FacebookShareHelper instance;

    /**
     * A single manager serves every dialog created by show.
     */
    private final CallbackManager callbackManager;

    private FacebookShareHelper() {
        callbackManager = CallbackManager.Factory.create();
    }

    public static FacebookShareHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookShareHelper.class) {
                if (instance == null) {
                    instance = new FacebookShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The callback manager keeps only its own request codes and ignores the rest.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void shareLink(Activity activity, int shareTo, String contentTitle, String contentUrl, ISDK.Callback<String> callback) {
        // The URL string is parsed as given, and the title is sent as the quote.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .setQuote(contentTitle)
                .build();
        show(activity, shareTo, content, callback);
    }

    public void shareMedia(Activity activity, int shareTo, List<Bitmap> images, List<File> videos, String caption, ISDK.Callback<String> callback) {
        // Photos and videos go into one content object, and each photo gets the same caption.
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        if (images != null) {
            for (Bitmap image : images) {
                if (image != null) {
                    builder.addMedium(new SharePhoto.Builder().setBitmap(image).setCaption(caption).build());
                }
            }
        }
        if (videos != null) {
            for (File video : videos) {
                if (video != null) {
                    // Videos are referenced through file URIs of local files.
                    builder.addMedium(new ShareVideo.Builder().setLocalUrl(Uri.fromFile(video)).build());
                }
            }
        }
        show(activity, shareTo, builder.build(), callback);
    }

    public void shareVideo(Activity activity, int shareTo, String contentTitle, String contentDescription, Bitmap previewPhoto,
                           File video, String shareHashtag, ISDK.Callback<String> callback) {
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder()
                .setVideo(new ShareVideo.Builder().setLocalUrl(video != null ? Uri.fromFile(video) : null).build())
                .setContentTitle(contentTitle)
                .setContentDescription(contentDescription);
        // The preview photo and the hashtag are optional; a null or empty hashtag is left out.
        if (previewPhoto != null) {
            builder.setPreviewPhoto(new SharePhoto.Builder().setBitmap(previewPhoto).build());
        }
        if (!TextUtils.isEmpty(shareHashtag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareHashtag).build());
        }
        show(activity, shareTo, builder.build(), callback);
    }

    /**
     * The two sharePhoto overloads put the list and caption in opposite order; with both lists
     * erasing to List, identical positions would not compile.
     */
    public void sharePhoto(Activity activity, int shareTo, List<File> images, String caption, ISDK.Callback<String> callback) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        if (images != null) {
            for (File image : images) {
                if (image != null) {
                    // File photos are passed as image URLs built from the file path, whereas the
                    // other overload attaches bitmaps.
                    builder.addPhoto(new SharePhoto.Builder().setImageUrl(Uri.fromFile(image)).setCaption(caption).build());
                }
            }
        }
        show(activity, shareTo, builder.build(), callback);
    }

    public void sharePhoto(Activity activity, int shareTo, String caption, List<Bitmap> images, ISDK.Callback<String> callback) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        if (images != null) {
            for (Bitmap image : images) {
                if (image != null) {
                    builder.addPhoto(new SharePhoto.Builder().setBitmap(image).setCaption(caption).build());
                }
            }
        }
        show(activity, shareTo, builder.build(), callback);
    }

    private void show(Activity activity, int shareTo, ShareContent content, final ISDK.Callback<String> callback) {
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                BlackLog.showLogD(TAG, "share onSuccess");
                if (callback != null) {
                    callback.onSuccess(result.getPostId());
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "share onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                BlackLog.showLogE(TAG, "share onError -> " + error);
                if (callback != null) {
                    callback.onError(new ErrorInfo(0, String.valueOf(error)));
                }
            }
        };
        // Only 1 selects Messenger; 0 and every other value use the feed share dialog.
        if (shareTo == 1) {
            MessageDialog messageDialog = new MessageDialog(activity);
            // A new dialog is made on each call but registers on the shared manager, which routes
            // the later activity result to this call's callback.
            messageDialog.registerCallback(callbackManager, shareCallback);
            messageDialog.show(content);
        } else {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(content);
        }
    }
}
