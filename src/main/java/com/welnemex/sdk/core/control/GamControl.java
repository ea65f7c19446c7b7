/*
 * Sends the event-system requests (reward claims, operation logs, invite code binding and the
 * invite prize) through RequestControl, loads the event configuration into the shared GamInfo
 * singleton, and opens the event dialog once that data is present. After a successful config
 * response, icons for the like, share and invite event lists are fetched on a background thread.
 * Each item maps to a cache file named by the MD5 of its image URL; files already on disk are
 * registered with GamInfo at once, then every mapped item is downloaded and registered again on
 * success. popUpGamWindow relies on getGamConfigInfo having filled GamInfo first, otherwise it
 * only shows a toast.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.component.callback.DownloadFileCallback;
import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.ui.dialog.GamDialog;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Gam 控制类
 */
public class GamControl {
    /**
     * Subfolder of the app cache directory that holds event icons; getEventImageFile joins it with
     * an MD5-derived file name.
     */
    private final static String GAM_IMAGE_ABSOLUTE_FOLDER = "EventIconImage";

    /**
     * Receive the event reward
     *
     * @param context the context
     * @param eventKind the event's kind: share, invite or like
     * @param eventItem event item
     * @param callback the callback
     */
    public static void doRewardReceive(Context context, String eventKind, GamInfo.EventItem eventItem, ISDK.Callback<String> callback) {
        // The request is built from the kind and item, and the caller's callback receives the raw
        // server string; no response parsing happens here.
        GamEntity.RewardReceiveRequest request = new GamEntity.RewardReceiveRequest(context, eventKind, eventItem);
        RequestControl.getInstance().doPost(request, callback);
    }


    /**
     *
     * Whether the GamGift reward give type is the prize code type
     *
     * @param context the context
     * @return type of prize code method
     */
    public static boolean isPrizeCodeGamRewardGiveType(Context context) {
        // Compares the configured reward give-type value with the prize-code string resource; a
        // null context short-circuits to false before any resource lookup.
        return context != null
                && context.getString(R.string.sdk_gam_reward_give_prize_code).equals(GameConfig.getGamRewardGiveTypeControl());
    }

    /**
     * Get Gam information
     *
     * @param context the initialization application
     */
    public static void getGamConfigInfo(final Context context) {
        GamEntity.GetConfigRequest request = new GamEntity.GetConfigRequest(context);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // GamInfo is cleared before the response is checked, so an unsuccessful response
                // leaves it empty and popUpGamWindow then shows the abnormal-data toast; onError
                // and onCancel leave earlier data untouched.
                GamInfo.getInstance().clearGamInfo();
                BlackLog.showLogI("GetConfigResponse :" + result);
                GamEntity.GetConfigResponse response = new GamEntity.GetConfigResponse(result);
                if (response.isSuccess()) {
                    GamInfo.getInstance().setGamInfo(context,
                            response.getFbLikeUrl(),
                            response.getShareUrl(),
                            response.getShareTitle(),
                            response.getShareDesc(),
                            response.getInviteUrl(),
                            response.getInviteTitle(),
                            response.getInviteDesc(),
                            response.getInviteState(),
                            response.getInviteCode(),
                            response.getInvitedCode(),
                            response.getLikeEventDesc(),
                            response.getLikeEventList(),
                            response.getShareEventDesc(),
                            response.getShareEventList(),
                            response.getInviteEventDesc(),
                            response.getInviteEventList(),
                            response.getFiveStarEventDesc(),
                            response.getFiveStarEventList());
                    // Preloading must follow setGamInfo because the background thread reads the
                    // event lists back out of GamInfo.
                    preloadEventIcons(context);
                }
            }

            @Override
            public void onError(ErrorInfo error) { }

            @Override
            public void onCancel() { }
        });
    }

    /**
     *  Preload the event icon
     *
     * @param context the context
     */
    private static void preloadEventIcons(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collects each item's target file while the three lists are scanned, so downloads
                // start only after every existing cached icon has been registered.
                final HashMap<GamInfo.EventItem, File>  actualLoadFileMap = new HashMap<>();

                // Preload Like event list icons
                List<GamInfo.EventItem> likeEventList = GamInfo.getInstance().getLikeEventList();
                if(likeEventList != null && likeEventList.size() > 0) {
                    for (GamInfo.EventItem e : likeEventList) {
                        File file = getEventImageFile(context, e);
                        actualLoadFileMap.put(e, file);
                        // A file left from an earlier run is registered right away under its MD5
                        // name, so the icon can show before the new download finishes.
                        if (file.exists()) {
                            GamInfo.getInstance().putBitmapWithEncodeMD5OfEventImageUrl(file.getName(), file.getAbsolutePath());
                        }
                    }
                }

                // Preloading Share event list icons
                List<GamInfo.EventItem> shareEventList = GamInfo.getInstance().getShareEventList();
                if(shareEventList != null && shareEventList.size() > 0) {
                    for (GamInfo.EventItem e : shareEventList) {
                        File file = getEventImageFile(context, e);
                        actualLoadFileMap.put(e, file);
                        if (file.exists()) {
                            GamInfo.getInstance().putBitmapWithEncodeMD5OfEventImageUrl(file.getName(), file.getAbsolutePath());
                        }
                    }
                }

                // Preloading Invite event list icons
                List<GamInfo.EventItem> inviteEventList = GamInfo.getInstance().getInviteEventList();
                if(inviteEventList != null && inviteEventList.size() > 0) {
                    for (GamInfo.EventItem e : inviteEventList) {
                        File file = getEventImageFile(context, e);
                        actualLoadFileMap.put(e, file);
                        if (file.exists()) {
                            GamInfo.getInstance().putBitmapWithEncodeMD5OfEventImageUrl(file.getName(), file.getAbsolutePath());
                        }
                    }
                }

                // Download the icon files and register them
                for(final GamInfo.EventItem eventImageItem : actualLoadFileMap.keySet()){
                    File actualLoadFile = actualLoadFileMap.get(eventImageItem);
                    NetworkUtil.downloadFile(eventImageItem.eventImageUrl, actualLoadFile, new DownloadFileCallback() {
                        @Override
                        public void onSuccess(File downFile, long fileSize) {
                            // On success the downloaded file is registered under its name, the MD5
                            // of the URL, the same key the cached-file path used, so the entry
                            // points at the fresh file.
                            BlackLog.showLogI("loadEventIconImage downloadFile onSuccess -> downFile:"+downFile.getAbsolutePath()+" fileSize:"+fileSize);
                            GamInfo.getInstance().putBitmapWithEncodeMD5OfEventImageUrl(downFile.getName(), downFile.getAbsolutePath());
                        }
                        @Override
                        public void onError(ErrorInfo error) {
                            // Download failures are only logged; any icon registered from the
                            // cache stays in place.
                            BlackLog.showLogE("loadEventIconImage downloadFile onError -> "+ error.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 上报操作日志
     *
     * @param context the context
     * @param eventName the event name
     * @param fromWhereType the page information type
     * @param callback the callback
     */
    public static void doOperateLog(Context context, String eventName, String fromWhereType, ISDK.Callback<String> callback) {
        // The event name and page type go into the request, and the raw result is handed straight
        // to the caller's callback.
        GamEntity.OperateLogRequest request = new GamEntity.OperateLogRequest(context, eventName, fromWhereType);
        RequestControl.getInstance().doPost(request, callback);
    }

    /**
     * 绑定邀请最终领取奖励
     *
     * @param context the context
     * @param callback the callback
     */
    public static void doBindInvitePrize(Context context, ISDK.Callback<String> callback) {
        GamEntity.BindInvitePrizeRequest bindInvitePrizeRequest = new GamEntity.BindInvitePrizeRequest(context);
        RequestControl.getInstance().doPost(bindInvitePrizeRequest, callback);
    }

    /**
     * 有奖邀请码绑定
     *
     * @param context the context
     * @param inviteCode invitation code
     * @param callback the callback
     */
    public static void doInviteCodeBinding(Context context, String inviteCode, ISDK.Callback<String> callback) {
        // The invite code is passed to the request exactly as received; no checking happens at
        // this level.
        GamEntity.InviteCodeBindingRequest request = new GamEntity.InviteCodeBindingRequest(context, inviteCode);
        RequestControl.getInstance().doPost(request, callback);
    }

    /**
     * Gam用户界面对话窗口
     *
     * @param context the context
     */
    public static void popUpGamWindow(Activity context) {
        // Shows a toast instead of the dialog when no config has been loaded, for example before
        // getGamConfigInfo succeeds or after an unsuccessful response cleared the data.
        if(GamInfo.getInstance() == null || GamInfo.getInstance().isEmpty()) {
            CustomLog.Toast(context, R.string.vsdk_gam_abnormal_interface_data);
        }else{
            GamDialog.create(context).applyLayout().show();
        }
    }

    /**
     * Create event icon path
     */
    private static File getEventImageFile(Context context, GamInfo.EventItem eventImageItem) {
        if(eventImageItem == null){
            return null;
        }
        // For an item whose URL hashes to some value h, the file is cacheDir/EventIconImage/h, so
        // two items with the same image URL share one file and one GamInfo entry.
        return new File(context.getCacheDir() + File.separator + GAM_IMAGE_ABSOLUTE_FOLDER,
                Encryption.encodeMD5(eventImageItem.eventImageUrl));
    }
}
