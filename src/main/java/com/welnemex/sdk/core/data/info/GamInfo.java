/*
 * Holds one shared, in-memory copy of the gift-centre setup: the like, share, invite and five-star
 * task lists with their texts, the share and invite links, and a map from image-address digests to
 * local image files. setGamInfo replaces every config field in one call, and clearGamInfo resets
 * them all to null or 0. The refresh methods then patch single fields or single task items without
 * a new full load. Getters hand out the stored lists themselves, so an item changed by
 * refreshShareEventListForEventId is seen at once by every caller holding that list. Nothing here
 * is locked beyond creating the instance.
 */
package com.welnemex.sdk.core.data.info;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 礼包活动中心（点赞、分享、邀请、五星好评）的配置和任务列表。
 */
public class GamInfo {
    private static GamInfo instance;

    private GamInfo() {}

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two threads
     * that both saw null from each creating one.
     */
    public static GamInfo getInstance() {
        if (instance == null) {
            synchronized (GamInfo.class) {
                if (instance == null) {
                    instance = new GamInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 活动任务项。eventState：0 未完成，1 可领取，2 已领取
     */
    public static class EventItem {
        public String eventId;
        public int eventState;
        public int eventValue;
        public int eventTarget;
        public String eventTask;
        public String eventPrize;
        public String eventImageUrl;
        public String eventGiftCode;
    }

    private String facebookLikeUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String inviteUrl;
    private String inviteTitle;
    private String inviteDesc;
    private int inviteState;
    private String inviteCode;
    private String invitedCode;
    private String likeEventDesc;
    private List<EventItem> likeEventList;
    private String shareEventDesc;
    private List<EventItem> shareEventList;
    private String inviteEventDesc;
    private List<EventItem> inviteEventList;
    private String fiveStarEventDesc;
    private List<EventItem> fiveStarEventList;

    // 图片地址MD5 -> 本地图片路径
    private final HashMap<String, String> eventBitmapFilePathMap = new HashMap<>();

    /**
     * The lists are stored as passed, not copied, so the caller's list becomes the one the refresh
     * methods later modify. Null lists are allowed, and every isEmpty check and getFirst method
     * reads them as empty.
     */
    public void setGamInfo(Context context, String fbLikeUrl, String shareUrl, String shareTitle, String shareDesc,
                           String inviteUrl, String inviteTitle, String inviteDesc, int inviteState,
                           String inviteCode, String invitedCode,
                           String likeEventDesc, List<EventItem> likeEventList,
                           String shareEventDesc, List<EventItem> shareEventList,
                           String inviteEventDesc, List<EventItem> inviteEventList,
                           String fiveStarEventDesc, List<EventItem> fiveStarEventList) {
        this.facebookLikeUrl = fbLikeUrl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.inviteUrl = inviteUrl;
        this.inviteTitle = inviteTitle;
        this.inviteDesc = inviteDesc;
        this.inviteState = inviteState;
        this.inviteCode = inviteCode;
        this.invitedCode = invitedCode;
        this.likeEventDesc = likeEventDesc;
        this.likeEventList = likeEventList;
        this.shareEventDesc = shareEventDesc;
        this.shareEventList = shareEventList;
        this.inviteEventDesc = inviteEventDesc;
        this.inviteEventList = inviteEventList;
        this.fiveStarEventDesc = fiveStarEventDesc;
        this.fiveStarEventList = fiveStarEventList;
    }

    /**
     * The image path map is not part of this reset, so local image paths cached before a clear are
     * still returned afterwards.
     */
    public void clearGamInfo() {
        facebookLikeUrl = null;
        shareUrl = null;
        shareTitle = null;
        shareDesc = null;
        inviteUrl = null;
        inviteTitle = null;
        inviteDesc = null;
        inviteState = 0;
        inviteCode = null;
        invitedCode = null;
        likeEventDesc = null;
        likeEventList = null;
        shareEventDesc = null;
        shareEventList = null;
        inviteEventDesc = null;
        inviteEventList = null;
        fiveStarEventDesc = null;
        fiveStarEventList = null;
    }

    public String getFacebookLikeUrl() {
        return facebookLikeUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public int getInviteState() {
        return inviteState;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInvitedCode() {
        return invitedCode;
    }

    public String getLikeEventDesc() {
        return likeEventDesc;
    }

    public String getShareEventDesc() {
        return shareEventDesc;
    }

    public String getInviteEventDesc() {
        return inviteEventDesc;
    }

    public List<EventItem> getLikeEventList() {
        return likeEventList;
    }

    public List<EventItem> getShareEventList() {
        return shareEventList;
    }

    public List<EventItem> getInviteEventList() {
        return inviteEventList;
    }

    public EventItem getFirstFiveStarEvent() {
        // Returns only the first item, or null when the list is null or has no items; the
        // five-star tasks are reached only through this first item.
        return isEmptyList(fiveStarEventList) ? null : fiveStarEventList.get(0);
    }

    public EventItem getFirstShareEvent() {
        return isEmptyList(shareEventList) ? null : shareEventList.get(0);
    }

    public boolean isEmptyForLike() {
        return isEmptyList(likeEventList);
    }

    public boolean isEmptyForShare() {
        return isEmptyList(shareEventList);
    }

    public boolean isEmptyForInvite() {
        return isEmptyList(inviteEventList);
    }

    /**
     * 点赞、分享、邀请都没有任务时视为没有配置
     */
    public boolean isEmpty() {
        return isEmptyForLike() && isEmptyForShare() && isEmptyForInvite();
    }

    /**
     * Overwrites this one value; the invite texts and task list stay as last set.
     */
    public void refreshInviteState(int inviteState) {
        this.inviteState = inviteState;
    }

    public void refreshInvitedCode(String invitedCode) {
        this.invitedCode = invitedCode;
    }

    /**
     * 用同一eventId的任务项替换列表中的旧项
     */
    public void refreshLikeEventList(EventItem item) {
        // A null item or a missing or empty list leaves everything as it is, so a refresh that
        // arrives before setGamInfo is dropped rather than starting a list.
        if (item == null || isEmptyList(likeEventList)) {
            return;
        }
        // Every item whose eventId matches is replaced, not just the first, and two null eventIds
        // also count as a match under TextUtils.equals. The stored list must support set, since
        // the item is swapped in place.
        for (int i = 0; i < likeEventList.size(); i++) {
            if (TextUtils.equals(likeEventList.get(i).eventId, item.eventId)) {
                likeEventList.set(i, item);
            }
        }
    }

    public void refreshShareEventListForEventId(String eventId, int state) {
        if (isEmptyList(shareEventList)) {
            return;
        }
        // Unlike the like refresh, this changes eventState on the existing item objects, so any
        // code holding those items sees the new state. For example, state 1 marks a matching task
        // as claimable under the meaning given on EventItem.
        for (EventItem item : shareEventList) {
            if (TextUtils.equals(item.eventId, eventId)) {
                item.eventState = state;
            }
        }
    }

    /**
     * A second put with the same digest replaces the earlier path.
     */
    public void putBitmapWithEncodeMD5OfEventImageUrl(String md5FileName, String absolutePath) {
        eventBitmapFilePathMap.put(md5FileName, absolutePath);
    }

    /**
     * Returns the live map, so changes made by the caller change what later lookups here see.
     */
    public HashMap<String, String> getEventBitmapFilePathMap() {
        return eventBitmapFilePathMap;
    }

    /**
     * Shared null-or-empty test that lets every emptiness check treat a list that was never set
     * the same as an empty one.
     */
    private static boolean isEmptyList(List<EventItem> list) {
        return list == null || list.isEmpty();
    }
}
