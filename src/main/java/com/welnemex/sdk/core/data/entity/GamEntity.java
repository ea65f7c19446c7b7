/*
 * Requests and replies for the gift and activity centre served from the Gam host. Every request
 * targets IConfig.getGamHost() with a method=gam.<name> query, adds the current user and role
 * through putUserAndRole, and then adds its own fields. GetConfigResponse parses the share, invite
 * and like settings plus four lists of event tasks into GamInfo.EventItem objects.
 * RewardReceiveResponse then writes a claimed task's state and gift code back into the matching
 * items that GamInfo returns from its getters.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼包活动中心（Gam）的请求与返回
 */
public class GamEntity {

    /**
     * Keys of the getConfig reply: share, invite and like texts, invite binding data, and a
     * description plus a task array for each of the four event kinds.
     */
    private static final String _FB_LIKE_URL = "fb_like_url";
    private static final String _SHARE_URL = "share_url";
    private static final String _SHARE_TITLE = "share_title";
    private static final String _SHARE_DESC = "share_desc";
    private static final String _INVITE_URL = "invite_url";
    private static final String _INVITE_TITLE = "invite_title";
    private static final String _INVITE_DESC = "invite_desc";
    private static final String _INVITE_STATE = "invite_state";
    private static final String _INVITE_CODE = "invite_code";
    private static final String _INVITED_CODE = "invited_code";
    private static final String _LIKE_EVENT_DESC = "like_event_desc";
    private static final String _LIKE_EVENT_LIST = "like_event_list";
    private static final String _SHARE_EVENT_DESC = "share_event_desc";
    private static final String _SHARE_EVENT_LIST = "share_event_list";
    private static final String _INVITE_EVENT_DESC = "invite_event_desc";
    private static final String _INVITE_EVENT_LIST = "invite_event_list";
    private static final String _FIVE_STAR_EVENT_DESC = "five_star_event_desc";
    private static final String _FIVE_STAR_EVENT_LIST = "five_star_event_list";

    /**
     * Keys inside each task object of those arrays; event_id is also sent by RewardReceiveRequest
     * and read back by RewardReceiveResponse.
     */
    private static final String _EVENT_ID = "event_id";
    private static final String _EVENT_STATE = "event_state";
    private static final String _EVENT_VALUE = "event_value";
    private static final String _EVENT_TARGET = "event_target";
    private static final String _EVENT_TASK = "event_task";
    private static final String _EVENT_PRIZE = "event_prize";
    private static final String _EVENT_IMAGE_URL = "event_image_url";
    private static final String _EVENT_GIFT_CODE = "event_gift_code";

    /**
     * Extra keys sent with reward claims and operation logs.
     */
    private static final String _EVENT_KIND = "event_kind";
    private static final String _EVENT_NAME = "event_name";
    private static final String _FROM_WHERE_TYPE = "from_where_type";

    /**
     * For example, method getConfig with a Gam host h gives h?method=gam.getConfig; the host is
     * read anew on each call.
     */
    private static String getGamUrl(String method) {
        return IConfig.getGamHost() + "?method=gam." + method;
    }

    /**
     * 当前用户和角色（与 BaseEntity.Field 同名）
     */
    private static void putUserAndRole(BaseEntity.Request.RequestParamsMap params) {
        // Uses literal key strings rather than BaseEntity constants, and reads the values from
        // SdkUserInfo and GameRoleInfo at call time.
        params.put("user_id", SdkUserInfo.getInstance().getUserId());
        params.put("token", SdkUserInfo.getInstance().getUserToken());
        params.put("game_name", GameRoleInfo.getInstance().getGameName());
        params.put("server_id", GameRoleInfo.getInstance().getServerId());
        params.put("server_name", GameRoleInfo.getInstance().getServerName());
        params.put("role_id", GameRoleInfo.getInstance().getRoleId());
        params.put("role_name", GameRoleInfo.getInstance().getRoleName());
        params.put("role_level", GameRoleInfo.getInstance().getRoleLevel());
    }

    /**
     * Gam 配置
     */
    public static class GetConfigRequest extends BaseEntity.Request {

        public GetConfigRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Base parameters come first, then user and role; the other Gam requests follow the
            // same order before adding their own keys.
            RequestParamsMap params = super.buildRequestParams();
            putUserAndRole(params);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getGamUrl("getConfig");
        }
    }

    /**
     * Parsed Gam configuration: strings default to empty and each event list is non-null but may
     * be empty.
     */
    public static class GetConfigResponse extends BaseEntity.Response {
        private String fbLikeUrl;
        private String shareUrl;
        private String shareTitle;
        private String shareDesc;
        private String inviteUrl;
        private String inviteTitle;
        private String inviteDesc;
        // 0 未绑定，1 已绑定可领取，2 已领取
        private int inviteState;
        private String inviteCode;
        private String invitedCode;
        private String likeEventDesc;
        private List<GamInfo.EventItem> likeEventList;
        private String shareEventDesc;
        private List<GamInfo.EventItem> shareEventList;
        private String inviteEventDesc;
        private List<GamInfo.EventItem> inviteEventList;
        private String fiveStarEventDesc;
        private List<GamInfo.EventItem> fiveStarEventList;

        public GetConfigResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            fbLikeUrl = dataJSON.optString(_FB_LIKE_URL, "");
            shareUrl = dataJSON.optString(_SHARE_URL, "");
            shareTitle = dataJSON.optString(_SHARE_TITLE, "");
            shareDesc = dataJSON.optString(_SHARE_DESC, "");
            inviteUrl = dataJSON.optString(_INVITE_URL, "");
            inviteTitle = dataJSON.optString(_INVITE_TITLE, "");
            inviteDesc = dataJSON.optString(_INVITE_DESC, "");
            // A missing invite_state falls back to 0, the unbound state.
            inviteState = dataJSON.optInt(_INVITE_STATE, 0);
            inviteCode = dataJSON.optString(_INVITE_CODE, "");
            invitedCode = dataJSON.optString(_INVITED_CODE, "");
            likeEventDesc = dataJSON.optString(_LIKE_EVENT_DESC, "");
            // Each list goes through parseEventList, so a missing or non-array value becomes an
            // empty list rather than null.
            likeEventList = parseEventList(dataJSON.optJSONArray(_LIKE_EVENT_LIST));
            shareEventDesc = dataJSON.optString(_SHARE_EVENT_DESC, "");
            shareEventList = parseEventList(dataJSON.optJSONArray(_SHARE_EVENT_LIST));
            inviteEventDesc = dataJSON.optString(_INVITE_EVENT_DESC, "");
            inviteEventList = parseEventList(dataJSON.optJSONArray(_INVITE_EVENT_LIST));
            fiveStarEventDesc = dataJSON.optString(_FIVE_STAR_EVENT_DESC, "");
            fiveStarEventList = parseEventList(dataJSON.optJSONArray(_FIVE_STAR_EVENT_LIST));
        }

        /**
         * Builds EventItems in array order. A null array returns an empty list. Example:
         * [{"event_id":"a","event_state":1},5] yields one item with eventId a and eventState 1,
         * eventValue and eventTarget 0, and empty task, prize, image and gift code.
         */
        private static List<GamInfo.EventItem> parseEventList(JSONArray array) {
            List<GamInfo.EventItem> list = new ArrayList<>();
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects, such as numbers or strings, are skipped, so no
                // half-filled item is added for them.
                if (object == null) {
                    continue;
                }
                GamInfo.EventItem item = new GamInfo.EventItem();
                item.eventId = object.optString(_EVENT_ID, "");
                // Numeric fields default to 0 and text fields to empty strings.
                item.eventState = object.optInt(_EVENT_STATE, 0);
                item.eventValue = object.optInt(_EVENT_VALUE, 0);
                item.eventTarget = object.optInt(_EVENT_TARGET, 0);
                item.eventTask = object.optString(_EVENT_TASK, "");
                item.eventPrize = object.optString(_EVENT_PRIZE, "");
                item.eventImageUrl = object.optString(_EVENT_IMAGE_URL, "");
                item.eventGiftCode = object.optString(_EVENT_GIFT_CODE, "");
                list.add(item);
            }
            return list;
        }

        public String getFbLikeUrl() {
            return fbLikeUrl;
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

        /**
         * The lists are returned as stored, not copied, so changes made through them also show up
         * in this response.
         */
        public List<GamInfo.EventItem> getLikeEventList() {
            return likeEventList;
        }

        public String getShareEventDesc() {
            return shareEventDesc;
        }

        public List<GamInfo.EventItem> getShareEventList() {
            return shareEventList;
        }

        public String getInviteEventDesc() {
            return inviteEventDesc;
        }

        public List<GamInfo.EventItem> getInviteEventList() {
            return inviteEventList;
        }

        public String getFiveStarEventDesc() {
            return fiveStarEventDesc;
        }

        public List<GamInfo.EventItem> getFiveStarEventList() {
            return fiveStarEventList;
        }
    }

    /**
     * 领取活动奖励，eventKind 为 share、invite、like 或 fivestar
     */
    public static class RewardReceiveRequest extends BaseEntity.Request {
        /**
         * eventKind is sent verbatim; no check here limits it to the four kinds named above.
         */
        private final String eventKind;
        private final GamInfo.EventItem eventItem;

        public RewardReceiveRequest(Context context, String eventKind, GamInfo.EventItem eventItem) {
            super(context);
            this.eventKind = eventKind;
            this.eventItem = eventItem;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUserAndRole(params);
            params.put(_EVENT_KIND, eventKind);
            // With a null eventItem the claim goes out without event_id, carrying only the base,
            // user, role and event_kind entries.
            if (eventItem != null) {
                params.put(_EVENT_ID, eventItem.eventId);
            }
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getGamUrl("rewardReceive");
        }
    }

    /**
     * 领取成功后用返回的状态和礼包码更新 GamInfo 中同一 eventId 的任务
     */
    public static class RewardReceiveResponse extends BaseEntity.Response {
        /**
         * eventId is the match key used by refresh; the other two fields are the values written
         * onto the matched tasks.
         */
        private String eventId;
        private int eventState;
        private String eventGiftCode;

        public RewardReceiveResponse(String rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            eventId = dataJSON.optString(_EVENT_ID, "");
            // Defaults to 2 when event_state is missing, unlike the 0 default used when the config
            // lists are parsed.
            eventState = dataJSON.optInt(_EVENT_STATE, 2);
            eventGiftCode = dataJSON.optString(_EVENT_GIFT_CODE, "");
        }

        /**
         * Applies this reply to the like, share and invite lists, and to the first five-star event
         * only; later five-star events are not touched. It relies on parseDataJSON having already
         * set eventId and the new values.
         */
        public void refreshEventList() {
            GamInfo gamInfo = GamInfo.getInstance();
            refresh(gamInfo.getLikeEventList());
            refresh(gamInfo.getShareEventList());
            refresh(gamInfo.getInviteEventList());
            GamInfo.EventItem fiveStarItem = gamInfo.getFirstFiveStarEvent();
            if (fiveStarItem != null) {
                // The single five-star item is wrapped in a temporary list so refresh can be
                // reused, and the change is made on the item object itself.
                List<GamInfo.EventItem> list = new ArrayList<>();
                list.add(fiveStarItem);
                refresh(list);
            }
        }

        /**
         * Sets state and gift code on every item whose eventId equals the reply's, so duplicate
         * ids are all updated. Example: a reply with event_id 7, state 2 and code X changes a like
         * item with id 7 to state 2 and code X, and leaves an item with id 8 alone.
         */
        private void refresh(List<GamInfo.EventItem> list) {
            // A null list is skipped; the loop only runs over lists that exist.
            if (list == null) {
                return;
            }
            for (GamInfo.EventItem item : list) {
                // TextUtils.equals treats two nulls as equal and a null against any text as
                // unequal, so an item with a null id is not matched by the non-null id that
                // optString yields.
                if (TextUtils.equals(eventId, item.eventId)) {
                    item.eventState = eventState;
                    item.eventGiftCode = eventGiftCode;
                }
            }
        }
    }

    /**
     * 操作日志，如 ("share","click")、("like","complete")
     */
    public static class OperateLogRequest extends BaseEntity.Request {
        private final String eventName;
        private final String fromWhereType;

        public OperateLogRequest(Context context, String eventName, String fromWhereType) {
            super(context);
            this.eventName = eventName;
            this.fromWhereType = fromWhereType;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUserAndRole(params);
            // Both values are sent as passed in, after the user and role entries.
            params.put(_EVENT_NAME, eventName);
            params.put(_FROM_WHERE_TYPE, fromWhereType);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getGamUrl("operateLog");
        }
    }

    /**
     * 领取邀请绑定奖励
     */
    public static class BindInvitePrizeRequest extends BaseEntity.Request {

        public BindInvitePrizeRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Sends only the base, user and role parameters.
            putUserAndRole(params);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getGamUrl("bindInvitePrize");
        }
    }

    /**
     * 绑定邀请码
     */
    public static class InviteCodeBindingRequest extends BaseEntity.Request {
        private final String inviteCode;

        public InviteCodeBindingRequest(Context context, String inviteCode) {
            super(context);
            this.inviteCode = inviteCode;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            putUserAndRole(params);
            // Uses the same invite_code key under which getConfig returns an invite code.
            params.put(_INVITE_CODE, inviteCode);
            return params;
        }

        @Override
        public String getRequestUrl() {
            return getGamUrl("inviteCodeBinding");
        }
    }
}
