/*
 * Fetches two server configs and keeps them in memory: the bulletin list with an optional crash
 * bulletin, and the face-painting pictures. It later decides from them whether a WebDialog2 can be
 * shown. getBulletinConfigInfo fills the BulletinInfo singleton that both bulletin pop-ups read,
 * so a pop-up called before a successful response finds nothing and returns false.
 * getFacePaintingInfo replaces the static item list and starts downloading the images.
 * facePaintingDialogPopup then offers only items whose image file is already on disk and that the
 * current role has not hidden for today. Image files are named by the MD5 of their URL, which
 * links the download to the later existence check.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.data.info.BulletinInfo;
import com.welnemex.sdk.core.data.info.FacePaintingInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bulletins (the notice list and the crash/maintenance notice) and the face-painting pictures.
 * Both are fetched from the server into memory and shown in WebDialog2.
 */
public class BulletinControl {
    private static final String TAG = "BulletinControl";

    /**
     * Joined to IConfig.getApiHost() rather than taken from ApiUrls, so the face-painting request
     * goes to the SDK api host with this query route.
     */
    private static final String ROUTE_FACE_PAINTING = "?ct=config&ac=face_painting";
    private static final String FACE_PAINTING_CACHE_DIR = "FacePaintingImage";

    private static final String _HIDE_CLOSE_WITH_CRASH = "hide_close_with_crash";
    private static final String _CRASH_BULLETIN = "crash_bulletin";
    private static final String _BULLETINS = "bulletins";
    private static final String _TITLE = "title";
    private static final String _DESC = "desc";
    private static final String _URL = "url";
    private static final String _TYPE = "type";
    private static final String _FACE_PAINTINGS = "face_paintings";
    private static final String _IMAGE_ID = "image_id";
    private static final String _IMAGE_TITLE = "image_title";
    private static final String _IMAGE_URL = "image_url";
    private static final String _JUMP_IMAGE_URL = "jump_image_url";
    private static final String _JUMP_TYPE = "jump_type";
    private static final String _JUMP_PAGE = "jump_page";
    private static final String _JUMP_LINK = "jump_link";

    // FacePaintingLayout 写入的"今日不再显示"记录
    private static final String KEY_TODAY_SHOW_PREFIX = "facePaintTodayShow";
    /**
     * Joined with an item's image id to form a boolean key inside the day record; a true value
     * under that key hides the item, e.g. image id 12 is hidden by the key fpTadayShowPrefix12 set
     * to true.
     */
    private static final String TODAY_SHOW_ITEM_PREFIX = "fpTadayShowPrefix";
    /**
     * Key of the record's time string; readTodayShow accepts the record only while this string
     * begins with today's day string as DateUtil formats it.
     */
    private static final String TODAY_SHOW_TIME = "tpInputTime";

    private static ISDK.Callback<String> facePaintingCallback;
    /**
     * Replaced as a whole on each successful face-painting response and never edited in place, so
     * a pop-up iterating the previous list is not disturbed; it stays empty until the first
     * successful response.
     */
    private static List<FacePaintingInfo.FacePaintingItem> facePaintingItems = new ArrayList<>();

    /**
     * 没有公告时返回 false
     */
    public static boolean bulletinDialogPopUp(Activity act) {
        List<BulletinInfo.BulletinItem> list = BulletinInfo.getInstance().getBulletinList();
        // A null activity, a list not loaded yet and an empty list all count as "no bulletin",
        // which lets the caller move on to its next step.
        if (act == null || list == null || list.isEmpty()) {
            BlackLog.showLogD(TAG, "bulletinDialogPopUp -> no bulletin");
            return false;
        }
        WebDialog2.create(act).applyLayout().show();
        return true;
    }

    /**
     * 有维护公告时显示它并返回 true(登录就此停止), 公告关闭时回调 onCancel
     */
    public static boolean autoShowPopUpCrashBulletinDialog(Activity act, final ISDK.Callback<String> callback) {
        // Only a crash_bulletin object in the last successful bulletin response makes this dialog
        // appear; without one the caller gets false and carries on.
        if (act == null || BulletinInfo.getInstance().getBulletinCrashItem() == null) {
            return false;
        }
        WebDialog2 dialog = WebDialog2.create(act).withCrashBulletin();
        // Any dismissal, however the dialog was closed, reports onCancel; this path never calls
        // onSuccess or onError.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
        return true;
    }

    public static void getBulletinConfigInfo(Context context) {
        RequestControl.FormRequest request = new RequestControl.FormRequest(context, ApiUrls.getNoticeUrl()).withRole();
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                // A failed status or missing data returns early and leaves all previous
                // BulletinInfo values in place.
                if (!response.isSuccess() || response.getDataJSON() == null) {
                    BlackLog.showLogW(TAG, "getBulletinConfigInfo -> " + response.getErrorMsg());
                    return;
                }
                JSONObject data = response.getDataJSON();
                BulletinInfo info = BulletinInfo.getInstance();
                // Only the integer 1 hides the close view; a missing key reads as 0 and gives
                // false.
                info.setHideCloseViewWithBulletinCrash(data.optInt(_HIDE_CLOSE_WITH_CRASH) == 1);
                JSONObject crash = data.optJSONObject(_CRASH_BULLETIN);
                // Reset to null when the response carries no crash bulletin, so an earlier crash
                // notice does not linger after the server drops it.
                info.setBulletinCrashItem(crash != null ? toBulletinItem(crash) : null);
                List<BulletinInfo.BulletinItem> list = new ArrayList<>();
                JSONArray array = data.optJSONArray(_BULLETINS);
                // A missing bulletins array leaves the list empty, and elements that are not JSON
                // objects are skipped rather than failing the whole response.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        list.add(toBulletinItem(item));
                    }
                }
                info.setBulletinList(list);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogW(TAG, "getBulletinConfigInfo -> " + errorInfo);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 取拍脸图配置, 并在后台把图片下载到缓存目录
     */
    public static void getFacePaintingInfo(final Context context) {
        RequestControl.FormRequest request = new RequestControl.FormRequest(context, IConfig.getApiHost() + ROUTE_FACE_PAINTING).withRole();
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                if (!response.isSuccess() || response.getDataJSON() == null) {
                    BlackLog.showLogW(TAG, "getFacePaintingInfo -> " + response.getErrorMsg());
                    return;
                }
                List<FacePaintingInfo.FacePaintingItem> items = new ArrayList<>();
                // Keyed by URL, so a picture used by several items, or used as both image and jump
                // image, is downloaded once; LinkedHashMap keeps the response order for the
                // downloads.
                Map<String, File> images = new LinkedHashMap<>();
                JSONArray array = response.getDataJSON().optJSONArray(_FACE_PAINTINGS);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Items without image_url are dropped because there would be nothing to show;
                    // a missing jump_image_url is allowed and just means no jump image.
                    if (item == null || TextUtils.isEmpty(item.optString(_IMAGE_URL))) {
                        continue;
                    }
                    String imageUrl = item.optString(_IMAGE_URL);
                    String jumpImageUrl = item.optString(_JUMP_IMAGE_URL);
                    images.put(imageUrl, getImageFile(context, imageUrl));
                    if (!TextUtils.isEmpty(jumpImageUrl)) {
                        images.put(jumpImageUrl, getImageFile(context, jumpImageUrl));
                    }
                    // The files are computed from the same URLs as the map keys, so they are
                    // exactly where the downloads land; the jump image file is null when there is
                    // no jump URL.
                    items.add(new FacePaintingInfo.FacePaintingItem(item.optString(_IMAGE_ID), item.optString(_IMAGE_TITLE),
                            imageUrl, getImageFile(context, imageUrl),
                            TextUtils.isEmpty(jumpImageUrl) ? null : getImageFile(context, jumpImageUrl),
                            item.optString(_JUMP_TYPE), item.optString(_JUMP_PAGE), item.optString(_JUMP_LINK)));
                }
                // The list is published before the downloads start, so a pop-up right after this
                // may find items and still skip those whose files are not written yet.
                facePaintingItems = items;
                NetworkUtil.downloadMissingFiles(images);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogW(TAG, "getFacePaintingInfo -> " + errorInfo);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 显示图片已下载、且当前角色今天未选择不再显示的拍脸图; 没有可显示的时返回 false
     */
    public static boolean facePaintingDialogPopup(Activity act, boolean fromLevelUp) {
        if (act == null) {
            return false;
        }
        ArrayList<FacePaintingInfo.FacePaintingItem> items = new ArrayList<>();
        JSONObject todayShow = readTodayShow(act);
        for (FacePaintingInfo.FacePaintingItem item : facePaintingItems) {
            // An item is shown only when its image file exists and the day record has no true flag
            // for its image id; items from a stale or missing record all pass this check.
            if (item.getImageFile().exists() && !todayShow.optBoolean(TODAY_SHOW_ITEM_PREFIX + item.getImageId(), false)) {
                items.add(item);
            }
        }
        // fromLevelUp changes nothing in the selection; it only appears in this log line.
        BlackLog.showLogD(TAG, "facePaintingDialogPopup -> fromLevelUp:" + fromLevelUp + " items:" + items.size());
        if (items.isEmpty()) {
            return false;
        }
        WebDialog2.create(act).withFacePainting(items).show();
        return true;
    }

    public static void setFacePaintingCallback(ISDK.Callback<String> callback) {
        facePaintingCallback = callback;
    }

    public static ISDK.Callback<String> getFacePaintingCallback() {
        return facePaintingCallback;
    }

    /**
     * Missing fields become "" for the strings and 0 for the type, as optString and optInt return.
     */
    private static BulletinInfo.BulletinItem toBulletinItem(JSONObject object) {
        BulletinInfo.BulletinItem item = new BulletinInfo.BulletinItem();
        item.bulletinTitle = object.optString(_TITLE);
        item.bulletinDesc = object.optString(_DESC);
        item.bulletinUrl = object.optString(_URL);
        item.bulletinType = object.optInt(_TYPE);
        return item;
    }

    /**
     * 记录只在写入当天有效
     */
    private static JSONObject readTodayShow(Context context) {
        // The record is looked up per role id, so each role on the device has its own "hide for
        // today" choices.
        String json = SharedPreferencesControl.getString(context, KEY_TODAY_SHOW_PREFIX + GameRoleInfo.getInstance().getRoleId(), "");
        try {
            // A missing or malformed record throws here and lands in the catch, giving the same
            // empty object as a record from another day.
            JSONObject object = new JSONObject(json);
            String today = DateUtil.getDataFormatToDay(System.currentTimeMillis());
            // Checked by prefix, so the stored time may carry a clock part after the day. A record
            // written yesterday fails this check, so items hidden yesterday appear again today.
            if (object.optString(TODAY_SHOW_TIME).startsWith(today)) {
                return object;
            }
        } catch (Exception e) {
            BlackLog.showLogD(TAG, "readTodayShow -> " + e);
        }
        return new JSONObject();
    }

    private static File getImageFile(Context context, String url) {
        // Files sit in FACE_PAINTING_CACHE_DIR under the app cache directory and are named by the
        // MD5 of the full URL. The same URL therefore always maps to the same file, and URLs that
        // differ only in their query get different files.
        return new File(new File(context.getCacheDir(), FACE_PAINTING_CACHE_DIR), Encryption.encodeMD5(url));
    }
}
