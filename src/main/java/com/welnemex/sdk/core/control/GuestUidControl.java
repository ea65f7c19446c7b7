/*
 * Manages two guest identifiers kept in app-private files: a device openid starting with "ug." and
 * an app-level id starting with "app_". Both come from an MD5 of the Android ID, the GSF ID (or
 * the stored OAID) and the screen width and height, with a random UUID used when that yields
 * nothing. getOpenId reads the app file, then an external copy, and generates an id only when both
 * are empty. saveUidToLocal writes that external copy: a QR image in media storage on Android Q
 * and later, or a plain file on external storage before that. The app-level id is cleared either
 * by a rate-limited manual call or after a server state check whose signature matches.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.data.DeviceUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.util.ProtectionUtil;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.util.BitmapUtil;
import com.welnemex.sdk.frame.util.PhotoTool;
import com.welnemex.sdk.frame.util.QRCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.UUID;

/**
 *游客OpenID控制类
 */

public class GuestUidControl {
    /**
     * 保存二维码的字段
     */
    private static final String _SDK_LOCAL_UID_BITMAP = "sdk_local_uid_bitmap";


    /**
     * 随机生成一个唯一的uid
     *
     * @return uid
     */
    private static String randomUuid() {
        // Returns "" if randomUUID throws. Otherwise it returns 32 hex characters: dashes are
        // removed, so "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d3a456426614174000".
        String uuid = "";
        try {
            UUID u = UUID.randomUUID();
            if (u != null) {
                uuid = u.toString().replace("-", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * 弹窗提示，引导用户清空游客uid
     *
     */
    public static void askClearAppGuestInfoPopUp(Activity activity, ISDK.Callback<String> callback) {

        BlackLog.showLogD("askClearAppGuestInfoPopUp -> called ");

        // Builds a prompt keyed "clear_app_guest_info" with the given callback and shows it at
        // once; the callback is passed on to PromptDialog as it is.
        PromptDialog.create(activity).showDialogWithCallback("clear_app_guest_info", callback).show();
    }


    /**
     * Writes only to the app-private file. An empty uid is ignored, and a failed save is not
     * reported to the caller.
     */
    private static void cacheUid(Context ctx, String uid) {
        BlackLog.showLogD("saveOrUpdateUid() called");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        boolean saved = false;
        saved = saveUidToAppFile(ctx, uid);
        if (saved) {
            BlackLog.showLogD("guest uid is saved in the app file");
            return;
        }
    }

    /**
     * The file name from IConfig.getSdkGuestOpenIdFileName is also used for the external-storage
     * copy before Android Q.
     */
    private static boolean saveUidToAppFile(Context ctx, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            String fileName = IConfig.getSdkGuestOpenIdFileName();
            return AppFileControl.saveContent(ctx, fileName, uid);
        } else {
            return false;
        }
    }

    /**
     * 清除缓存文件中的AppOpenId,游戏有其他功能引导用户主动点击时,调用此方法
     *
     * @param isManual true,表示是主动清除的，false,表示不是主动清除的
     * @return true,清除成功;false,清除失败
     */
    public static boolean clearAppOpenId(Context ctx, boolean isManual) {

        BlackLog.showLogD("clearAppOpenId is called -> isManual:" + isManual);
        String oldGameUid = getAppOpenIdFromFile(ctx);
        // No stored app id means there is nothing to clear, and this counts as success.
        if (TextUtils.isEmpty(oldGameUid)) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int num = 0;
        if (isManual) {
            long lastTime = 0;
            num = SharedPreferencesControl.getInt(ctx,"Clear_App_OpenId_Num", 0);
            // After 10 manual clears, each further manual clear needs one hour since the last one.
            // For example, if the last clear was at T and now is T+20 min, remaining is 40 min, so
            // a toast shows the wait and false is returned. The counter is never reset, so once it
            // reaches 10 the one-hour gap applies to every later manual clear.
            if (num >= 10) {
                lastTime = SharedPreferencesControl.getLong(ctx,"Clear_App_OpenId_Last_Time", 0);
                long remainingTime = StorageConfig.DURATION_1_HOUR - (currentTimeMillis - lastTime);
                if (remainingTime > 0) {
                    // Formats the remaining milliseconds as minutes and seconds only. This is
                    // enough because the remaining time is always under one hour here.
                    SimpleDateFormat formatter = new SimpleDateFormat("mm分ss秒");
                    String dateStr = formatter.format(remainingTime);
                    CustomLog.Toast(ctx, "頻繁過ぎる操作のため、暫く待ってから再度実行してください。残り時間： " + dateStr, true);
                    BlackLog.showLogW("clearAppOpenId -> num:" + num + " remainingTime:" + remainingTime + " currentTimeMillis:" + currentTimeMillis + " lastTime:" + lastTime);

                    return false;
                } else {
                    BlackLog.showLogD("clearAppOpenId -> num:" + num);
                }
            }
        }

        BlackLog.showLogD("clearAppOpenId -> start clear ...");
        boolean cleared = clearAppOpenIdFile(ctx);
        if (cleared) {
            // Only manual clears raise the counter and timestamp. The automatic clear from
            // updateAppGuestState leaves the rate limit untouched.
            if (isManual) {
                num++;
                SharedPreferencesControl.putInt(ctx,"Clear_App_OpenId_Num", num);
                SharedPreferencesControl.putLong(ctx,"Clear_App_OpenId_Last_Time", currentTimeMillis);
                BlackLog.showLogD("clearAppOpenId put -> nowNum:" + num + " currentTimeMillis:" + currentTimeMillis);
            }

            // Reports the id that was just removed. It was read before clearing because the file
            // is now empty.
            LogReportControl.reportClearAppGuestInfo(ctx ,oldGameUid);
            return true;
        }
        return false;
    }

    private static boolean saveUidToExSdCard(Context ctx, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // On Android Q and later, the uid plus six random lowercase letters is encrypted and
            // base64-encoded by ProtectionUtil, then drawn as a 150x150 QR image saved under an
            // MD5-based .png name. An existing image is left as it is and counts as success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String fileName = Encryption.encodeMD5(_SDK_LOCAL_UID_BITMAP).concat(".png");
                boolean exist = PhotoTool.existPhoto(ctx, fileName);
                Bitmap bitmap;
                if (!exist) {
                    StringBuffer result = new StringBuffer();
                    Random rand = new Random();
                    for (int index = 0; index < 6; index++) {
                        // Six random letters from 'a' to 'z' are added after the uid;
                        // getUidFromExSdCard removes them again by dropping the last six
                        // characters.
                        result.append((char) ('a' + rand.nextInt(26)));
                    }
                    result.insert(0, uid);
                    BlackLog.showLogD("saveUidToExSdCard result->" + result.toString());
                    bitmap = QRCodeUtil.createQRCodeBitmap(new ProtectionUtil().encrypt_base64(result.toString()), 150, 150);
                    if (bitmap != null) {
                        PhotoTool.saveMidea(ctx, bitmap, fileName);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                String filePath = IConfig.getSdkGuestOpenIdFileName();
                return SdCardFileControl.saveContent(ctx, filePath, uid);
            }
        } else {
            return false;
        }
    }

    /**
     * 获取安全唯一标识uid
     */
    public static String generateUid(Context ctx) {
        // The hash input is the plain concatenation androidId + gsfId + width + height. For
        // example, "abc", "", 1080 and 2340 give "abc10802340", whose MD5 becomes "ug.<hash>". On
        // the same device with the same screen this gives the same uid each time.
        StringBuilder sb;
        try {
            String androidId = DeviceUtils.getAndroidId(ctx);
            String gsfId = SoleIdInfo.getGsfId(ctx);
            if (TextUtils.isEmpty(gsfId)) {
                // Falls back to the OAID that GameControl stored when no GSF ID is available.
                gsfId = SharedPreferencesControl.getString(ctx ,"Sdk_Hms_Oaid", "");
            }
            int h = ScreenUtil.getScreenHeight();
            int w = ScreenUtil.getScreenWidth();
            String values = androidId + "" + gsfId + w + "" + h;
            BlackLog.showLogD("generateUid androidId id :" + androidId + " ==gsfId:" + gsfId + " ==width:" + w + " ==height:" + h);
            sb = new StringBuilder(Encryption.encodeMD5(values));
        } catch (Exception e) {
            e.printStackTrace();
            sb = new StringBuilder();
        }
        // An empty MD5 result or an exception gives a random UUID, so the uid is still non-empty
        // and still gets the "ug." prefix.
        if (TextUtils.isEmpty(sb.toString())) {
            sb = new StringBuilder(randomUuid());
        }

        sb.insert(0, "ug.");
        String uid = sb.toString();
        BlackLog.showLogD("openid " + uid);
        // Saved only to the app file; the external copy is written separately by saveUidToLocal.
        cacheUid(ctx, uid);
        return uid;
    }

    public static String getAppOpenId(Context ctx) {

        BlackLog.showLogD("getAppOpenId() called");
        String appUid = "";
        try {
            appUid = getAppOpenIdFromFile(ctx);

            BlackLog.showLogD("getAppUidFromAppFile->appUid=" + appUid);
            if (TextUtils.isEmpty(appUid)) {
                BlackLog.showLogD("cannot find app guest uid in the app file");

            } else {
                BlackLog.showLogD("find app guest uid in the app file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            appUid = "";
        }
        // A read failure is handled like a missing file: a new app id is generated, and
        // generateAppOpenId also saves it.
        if (TextUtils.isEmpty(appUid)) {
            appUid = generateAppOpenId(ctx);
            BlackLog.showLogI("generateAppUid -> appUid=" + appUid);
        }
        return appUid;
    }

    /**
     * 获取手机设备的UID,
     *
     * @param ctx ctx
     * @return 手机设备UID
     */
    public static String getOpenId(Context ctx) {

        BlackLog.showLogD("getOpenId() called");
        String uid = "";
        try {
            // Lookup order is app file, then external copy, then a new hash. On Android Q and
            // later, reading the external copy also deletes that image.
            uid = getUidFromAppFile(ctx);
            BlackLog.showLogD("getUidFromAppFile->uid=" + uid);
            if (TextUtils.isEmpty(uid)) {
                BlackLog.showLogD("cannot find guest uid in the app file");
                uid = getUidFromExSdCard(ctx);
                BlackLog.showLogD("getUidFromExSdCard->uid=" + uid);
                if (TextUtils.isEmpty(uid)) {
                    BlackLog.showLogD("cannot find guest uid in the built-in sdcard file");
                } else {
                    BlackLog.showLogD("find guest uid in the built-in sdcard file");
                    // An id recovered from external storage is copied back into the app file, so
                    // the next call finds it there.
                    saveUidToAppFile(ctx, uid);
                }
            } else {
                BlackLog.showLogD("find guest uid in the app file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            uid = "";
        }
        if (TextUtils.isEmpty(uid)) {
            uid = generateUid(ctx);
            BlackLog.showLogI("generateUid->uid=" + uid);
        }
        return uid;
    }

    public static String getUidFromAppFile(Context ctx) {
        String fileName = IConfig.getSdkGuestOpenIdFileName();
        return AppFileControl.getContent(ctx, fileName);
    }

    public static void saveUidToLocal(final Context ctx, final String uid) {
        // Writes the external copy only when the openid file has content and the app-level id file
        // is empty. The uid parameter is used only as the visible "UID:" label on the image.
        String fmd5Uid = getUidFromAppFile(ctx);
        final String gameUid = getAppOpenIdFromFile(ctx);
        if (!TextUtils.isEmpty(fmd5Uid) && TextUtils.isEmpty(gameUid)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlackLog.showLogW("saveUidToLocal openid");
                String fileName = Encryption.encodeMD5(_SDK_LOCAL_UID_BITMAP).concat(".png");
                boolean exist = PhotoTool.existPhoto(ctx, fileName);
                Bitmap bitmap;
                if (!exist) {
                    StringBuffer result = new StringBuffer();
                    Random rand = new Random();
                    for (int index = 0; index < 6; index++) {
                        result.append((char) ('a' + rand.nextInt(26)));
                    }
                    result.insert(0, fmd5Uid);
                    bitmap = QRCodeUtil.createQRCodeBitmap(new ProtectionUtil().encrypt_base64(result.toString()), 150, 150);
                    if (bitmap != null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                        // The QR bitmap is placed in a layout with the uid label and a message,
                        // and the whole view is rendered to a new bitmap; that rendered view is
                        // what gets saved.
                        View view = layoutInflater.inflate(R.layout.vsdk_layout_uid_pic, null);
                        ImageView imageView = view.findViewById(R.id.iv_qr_image);
                        imageView.setImageBitmap(bitmap);
                        TextView tvUid = view.findViewById(R.id.tv_uid);
                        tvUid.setText("UID:" + uid);
                        TextView tvLable = view.findViewById(R.id.tv_pic_msg);
                        tvLable.setText(R.string.vsdk_uid_pic_msg);
                        // Decoding in getUidFromExSdCard looks only at the vertical middle half of
                        // this saved image, so the QR code must fall inside that band.
                        bitmap = BitmapUtil.viewToBitmap(ctx, view);
                        if (bitmap != null) {
                            PhotoTool.saveMidea(ctx, bitmap, fileName);
                        }
                    }
                }
            } else {
                String filePath = IConfig.getSdkGuestOpenIdFileName();
                // Before Android Q, the openid is written as plain text to external storage, using
                // the same file name as the app-private copy.
                SdCardFileControl.saveContent(ctx, filePath, fmd5Uid);
            }
        }
    }

    /**
     * 检验当前游戏玩家uid是否是有效
     * 再次请求uid存活接口
     */
    public static void updateAppGuestState(final Context ctx) {
        // The server check runs only when an app-level id already exists; without one there is
        // nothing to clear.
        String gameUid = getAppOpenIdFromFile(ctx);
        if (TextUtils.isEmpty(gameUid)) {
            BlackLog.showLogW("updateAppGuestState -> GuestUidControl.getAppOpenId(ctx) is NULL");
            return;
        } else {
            BlackLog.showLogW("updateAppGuestState -> GuestUidControl.getAppOpenId(ctx):" + gameUid);
        }
        final ISDK.Callback<String> initCallback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                LoginUserEntity.AppGuestStateResponse appGuestStateResponse = new LoginUserEntity.AppGuestStateResponse(response);
                // getAppOpenId generates and saves a new id if the file has been emptied since the
                // check began, so the signature is then checked against that new id.
                String openId = GuestUidControl.getAppOpenId(ctx);
                boolean isChecked = appGuestStateResponse.checkSign(openId);
                // A passing signature check clears the id as a non-manual clear, which skips the
                // hourly limit and the counter.
                if (isChecked) {
                    GuestUidControl.clearAppOpenId(ctx, false);
                } else {
                    BlackLog.showLogW("updateAppGuestState -> response.checkSign(openId) = false");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo info) {

            }
        };
        LoginUserEntity.AppGuestStateRequest request = new LoginUserEntity.AppGuestStateRequest(ctx);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                BaseEntity.Response baseResponse = new BaseEntity.Response(response);
                // A response that does not pass BaseEntity's success check becomes
                // SdkError.ERR_RESPONSE_NULL. initCallback ignores errors and cancels, so only
                // success has any effect.
                if (baseResponse.isSuccess()) {

                    initCallback.onSuccess(response);
                } else {
                    initCallback.onError(SdkError.ERR_RESPONSE_NULL);
                }
            }

            @Override
            public void onError(ErrorInfo response) {
                initCallback.onError(response);
            }

            @Override
            public void onCancel() {
                initCallback.onCancel();
            }
        });
    }


    public static boolean updateAppOpenId(Context ctx, String newGameUid) {
        // Overwrites the stored app-level id. An empty id is rejected with false and leaves the
        // file unchanged.
        return saveAppOpenId(ctx, newGameUid);
    }

    private static String getAppOpenIdFromFile(Context ctx) {
        String fileName = IConfig.getSdkAppGuestOpenIdFileName();
        return AppFileControl.getContent(ctx, fileName);
    }

    private static boolean saveAppOpenId(Context ctx, String appOpenId) {
        if (!TextUtils.isEmpty(appOpenId)) {
            String fileName = IConfig.getSdkAppGuestOpenIdFileName();
            return AppFileControl.saveContent(ctx, fileName, appOpenId);
        } else {
            return false;
        }
    }

    private static String generateAppOpenId(Context ctx) {
        StringBuilder sb;
        try {
            String androidId = DeviceUtils.getAndroidId(ctx);
            String gsfId = SoleIdInfo.getGsfId(ctx);
            if (TextUtils.isEmpty(gsfId)) {
                gsfId = SharedPreferencesControl.getString(ctx,"Sdk_Hms_Oaid", "");
            }
            int h = ScreenUtil.getScreenHeight();
            int w = ScreenUtil.getScreenWidth();
            String values = androidId + "" + gsfId + w + "" + h;
            BlackLog.showLogD("androidId id :" + androidId + " ==gsfId:" + gsfId + " ==width:" + w + " ==height:" + h);
            sb = new StringBuilder(Encryption.encodeMD5(values));

            if (!TextUtils.isEmpty(sb.toString())) {

                // The result has the form "app_<32-char MD5>_<six random lowercase letters>", for
                // example "app_<hash>_qwerty". Because of the random suffix, each generation
                // differs even on the same device.
                sb.insert(0, "app_");
                Random rand = new Random();
                sb.append("_");
                for (int index = 0; index < 6; index++) {
                    sb.append((char) ('a' + rand.nextInt(26)));
                }

                BlackLog.showLogI("appuid + _ + 6位随机小写字母 = " + sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb = new StringBuilder();
        }
        if (TextUtils.isEmpty(sb.toString())) {
            // The random UUID fallback has no "app_" prefix and no suffix.
            sb = new StringBuilder(randomUuid());
        }
        // Saved before returning; a failed save is ignored, so the next getAppOpenId would
        // generate a different id.
        saveAppOpenId(ctx, sb.toString());
        return sb.toString();

    }


    private static boolean clearAppOpenIdFile(Context ctx) {
        String fileName = IConfig.getSdkAppGuestOpenIdFileName();
        return AppFileControl.clearContent(ctx, fileName);
    }

    /**
     * On Android Q and later, reads the QR image, decodes it, decrypts it and drops the six-letter
     * suffix; before Q, returns the external text file's content. It returns null when no image
     * exists.
     */
    private static String getUidFromExSdCard(Context ctx) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = Encryption.encodeMD5(_SDK_LOCAL_UID_BITMAP).concat(".png");
            Bitmap localUidBitmap = PhotoTool.getPhotoBitmap(ctx, fileName);
            // The QR image is deleted once read; the next login's saveUidToLocal saves it again.
            PhotoTool.deletePhoto(ctx, fileName);
            String localUid = null;
            if (localUidBitmap != null) {
                // Keeps rows from height/4 for height/2 rows. For a 600-pixel-high image, that is
                // rows 150 to 449.
                Bitmap infoBitmap = Bitmap.createBitmap(localUidBitmap, 0, localUidBitmap.getHeight() / 4,
                        localUidBitmap.getWidth(), localUidBitmap.getHeight() / 2);
                String encodeUid = QRCodeUtil.parseInfoFromBitmap(infoBitmap);
                localUid = new ProtectionUtil().decrypt_base64(encodeUid);
                // A decrypted value of six characters or fewer is returned unchanged, without
                // removing a suffix.
                if (!TextUtils.isEmpty(localUid) && localUid.length() > 6) {
                    localUid = localUid.substring(0, localUid.length() - 6);
                    BlackLog.showLogD("localUid -> " + localUid);
                }
            } else {
                BlackLog.showLogD("local not uid");
            }
            return localUid;
        } else {
            String fileName = IConfig.getSdkGuestOpenIdFileName();
            return SdCardFileControl.getContent(ctx, fileName);
        }
    }
}
