/*
 * Wraps the WeChat open SDK in a lazily created singleton for login and for sharing text, images,
 * web pages, mini programs, music and video. init must run first: it creates and registers api.
 * Every other entry point returns early, or reports ERR_WX_MISS_FRAME through its callback, while
 * api is null or isClassRun finds the SDK classes unusable. Each request stores its callback in
 * loginCallback or shareCallback and then sends. WeChat answers later through the app's entry
 * Activity, which passes its intent to onCreate or onNewIntent. The SDK then calls onResp, which
 * takes the stored callback and reports success, cancel or error.
 */
package com.welnemex.sdk.core.thirdparty.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixbevia.tools.log.BlackLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;

/**
 * Singleton wrapping the WeChat open SDK: login and sharing. WeChat answers through the app's
 * WeChat entry Activity, which hands its callbacks to onCreate/onNewIntent/onReq/onResp here.
 * scene: 0 session, 1 timeline, 2 favorite.
 */
public class WechatApi extends BaseThirdPartyApi {

    /**
     * Used as the log tag, as the state of the login request and as the tag handed to
     * WebLoginControl.
     */
    private static final String TAG = "WechatApi";

    /**
     * Edge length in pixels of the square thumbnail that setThumb makes.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static WechatApi instance;

    /**
     * Null until init runs and passes the SDK check; every public request method tests it before
     * use.
     */
    private IWXAPI api;
    /**
     * One login and one share wait at a time; each is answered once by onResp.
     */
    private ISDK.Callback<String> loginCallback;
    /**
     * A new share replaces any share callback still waiting, and the replaced callback then gets
     * no answer.
     */
    private ISDK.Callback<String> shareCallback;

    private WechatApi() {
    }

    /**
     * Double-checked: the outer null test skips the lock once the instance exists, and the inner
     * test stops two threads that both saw null from creating two instances.
     */
    public static WechatApi getInstance() {
        if (instance == null) {
            synchronized (WechatApi.class) {
                if (instance == null) {
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    /**
     * super.init() runs before the SDK check. Element 2 of the current stack trace is the frame of
     * the method that called init, and it goes to isClassRun. When the check fails, api stays null
     * and later calls do nothing or report an error. The registerApp result is only logged, so a
     * failed registration still leaves api set.
     */
    public void init(Application application) {
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        String appId = application.getString(R.string.sdk_wechat_app_id);
        api = WXAPIFactory.createWXAPI(application, appId, true);
        boolean registered = api.registerApp(appId);
        BlackLog.showLogD(TAG, "init -> registerApp:" + registered);
    }

    /**
     * Called from the entry Activity's onCreate; handleIntent reads the intent WeChat started it
     * with and dispatches to the handler's onReq or onResp.
     */
    public void onCreate(Activity activity, IWXAPIEventHandler handler) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            return;
        }
        api.handleIntent(activity.getIntent(), handler);
    }

    public void onNewIntent(Activity activity, Intent intent, IWXAPIEventHandler handler) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            return;
        }
        // Stores the new intent so a later getIntent on the activity returns it rather than the
        // intent the activity was first started with.
        activity.setIntent(intent);
        api.handleIntent(intent, handler);
    }

    /**
     * Requests that WeChat sends to the app are only logged.
     */
    public void onReq(Activity activity, BaseReq baseReq) {
        BlackLog.showLogD(TAG, "onReq -> " + baseReq);
    }

    /**
     * A login answer goes to the login callback, any other answer to the share callback.
     */
    public void onResp(Activity activity, BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }
        BlackLog.showLogD(TAG, "onResp -> errCode:" + baseResp.errCode + " errStr:" + baseResp.errStr);
        ISDK.Callback<String> callback;
        String value;
        // The callback field is cleared before the callback is called, so a repeated or late
        // response of the same kind finds null and is dropped.
        if (baseResp instanceof SendAuth.Resp) {
            callback = loginCallback;
            loginCallback = null;
            value = ((SendAuth.Resp) baseResp).code;
        } else {
            callback = shareCallback;
            shareCallback = null;
            // For shares the value is the transaction set in sendMessage: the type word followed
            // by the send time in milliseconds.
            value = baseResp.transaction;
        }
        if (callback == null) {
            return;
        }
        // Any code other than OK or user cancel becomes an ErrorInfo carrying WeChat's errCode and
        // errStr.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess(value);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new ErrorInfo(baseResp.errCode, baseResp.errStr));
        }
    }

    /**
     * Success gives the WeChat authorization code.
     */
    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        // With web login switched on in GameConfig, the request goes to WebLoginControl and
        // neither the SDK check nor api is used.
        if (GameConfig.getLoginWechatWebControl()) {
            WebLoginControl.startLogin(activity, "wechat", TAG, callback);
            return;
        }
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = TAG;
        // Stored before sendReq so it is in place when onResp arrives. If WeChat refuses the
        // request, it is cleared and the caller gets an error with code 0 at once. A login started
        // while another waits replaces the earlier callback, and that earlier callback is never
        // answered.
        loginCallback = callback;
        if (!api.sendReq(req)) {
            loginCallback = null;
            if (callback != null) callback.onError(new ErrorInfo(0, "WeChat login request not sent"));
        }
    }

    /**
     * The same text is put in the text object and in the message description.
     */
    public void shareText(Activity activity, int scene, String text, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        sendMessage(scene, message, "text", callback);
    }

    public void shareImage(Activity activity, int scene, Bitmap bitmap, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        // The full bitmap goes in the image object, and a scaled copy becomes the thumbnail.
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        setThumb(message, bitmap);
        sendMessage(scene, message, "img", callback);
    }

    public void shareImage(Activity activity, int scene, File imageFile, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        // The image is passed by path, and the thumbnail is decoded from the same file; a null or
        // undecodable file leaves the message without a thumbnail.
        imageObject.imagePath = imageFile != null ? imageFile.getAbsolutePath() : null;
        WXMediaMessage message = new WXMediaMessage(imageObject);
        setThumb(message, decode(imageFile));
        sendMessage(scene, message, "img", callback);
    }

    public void shareWebpage(Activity activity, int scene, String webpageUrl, String mediaTagName, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        sendWebpage(scene, webpageUrl, mediaTagName, title, desc, bitmap, callback);
    }

    public void shareWebpage(Activity activity, int scene, String webpageUrl, String mediaTagName, String title, String desc, File imageFile, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        // The file is decoded only for the thumbnail; a null file, or one that BitmapFactory
        // cannot decode, gives no thumbnail.
        sendWebpage(scene, webpageUrl, mediaTagName, title, desc, decode(imageFile), callback);
    }

    public void shareMiniProgram(Activity activity, int scene, String webpageUrl, String userName, String path, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webpageUrl;
        miniProgramObject.userName = userName;
        miniProgramObject.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgramObject);
        message.title = title;
        message.description = desc;
        setThumb(message, bitmap);
        sendMessage(scene, message, "miniProgram", callback);
    }

    public void shareMusic(Activity activity, int scene, String musicUrl, String musicLowBandUrl, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = musicUrl;
        musicObject.musicLowBandUrl = musicLowBandUrl;
        WXMediaMessage message = new WXMediaMessage(musicObject);
        message.title = title;
        message.description = desc;
        setThumb(message, bitmap);
        sendMessage(scene, message, "music", callback);
    }

    public void shareVideo(Activity activity, int scene, String url, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]) || api == null) {
            if (callback != null) callback.onError(SdkError.ERR_WX_MISS_FRAME);
            return;
        }
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = url;
        WXMediaMessage message = new WXMediaMessage(videoObject);
        message.title = title;
        message.description = desc;
        setThumb(message, bitmap);
        sendMessage(scene, message, "video", callback);
    }

    /**
     * Ignores the classes passed in and always checks the four WeChat SDK classes. When those
     * classes cannot be loaded, the lookup throws NoClassDefFoundError. That error is caught along
     * with any Exception, logged as a warning and turned into false, so an app without the WeChat
     * SDK gets errors instead of a crash.
     */
    @Override
    public boolean isClassRun(StackTraceElement st, Class... classes) {
        try {
            return super.isClassRun(st, IWXAPI.class, WXAPIFactory.class, SendAuth.class, SendMessageToWX.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    /**
     * Shared by both shareWebpage overloads after they have made their own checks; mediaTagName is
     * set on the message, not on the web page object.
     */
    private void sendWebpage(int scene, String webpageUrl, String mediaTagName, String title, String desc, Bitmap bitmap, ISDK.Callback<String> callback) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = desc;
        message.mediaTagName = mediaTagName;
        setThumb(message, bitmap);
        sendMessage(scene, message, "webpage", callback);
    }

    /**
     * The answer comes later through onResp; a request WeChat does not take is an error at once.
     */
    private void sendMessage(int scene, WXMediaMessage message, String type, ISDK.Callback<String> callback) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the type keeps transactions of different share kinds apart; two shares of one
        // type in the same millisecond get the same value.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // Set before sendReq and cleared again if WeChat refuses the request, so onResp never
        // answers a request that was not sent.
        shareCallback = callback;
        if (!api.sendReq(req)) {
            shareCallback = null;
            if (callback != null) callback.onError(new ErrorInfo(0, "WeChat share request not sent"));
        }
    }

    /**
     * A null bitmap leaves the message without a thumbnail. Otherwise the bitmap is scaled with
     * filtering to 150 by 150, without keeping its aspect ratio.
     */
    private static void setThumb(WXMediaMessage message, Bitmap bitmap) {
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
    }

    /**
     * Null for a null file; BitmapFactory.decodeFile also returns null when the file cannot be
     * decoded.
     */
    private static Bitmap decode(File imageFile) {
        return imageFile != null ? BitmapFactory.decodeFile(imageFile.getAbsolutePath()) : null;
    }
}
