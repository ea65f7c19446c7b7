/*
 * Defines the server request and response types for the floating-ball menu, and a request for a
 * red-packet state query. GetInfoRequest targets the floatball.getInfo method on the host given by
 * IConfig. When GetInfoResponse is given the data object, it reads the per-item display states,
 * URLs and level limits, and then builds the ordered item list. That order matters, because each
 * entry in the server's "sort" array is kept only when its state field already holds _STATE_SHOW.
 * GetReaPacketInfoRequest adds user and role values from the SdkUserInfo and GameRoleInfo
 * singletons to the base parameters, and its response reads no data.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供浮球数据的类
 * 
 * @Description 浮球请求接口和返回数据的实体类
 * 
 */
public class FloatBallEntity {

    // 目前浮球所有项的key
    private static final String _USER_CENTER = "user_center";
    /**
     * Each item key here is compared with the entries of the server's "sort" array in
     * parseSortItemList. An entry that matches none of them is dropped.
     */
    private static final String _GAME_WEBSITE = "game_website";
    private static final String _FACEBOOK_PAGE = "facebook_page";
    private static final String _UG_COIN = "ug_coin";
    private static final String _FIVESTAR_PRAISE = "fivestar_praise";
    private static final String _GAM_GIFT = "gam_gift";
    private static final String _CUSTOMER_SERVICE = "customer_service";
    private static final String _HIDE_FLOATBALL = "hide_floatball";
    private static final String _BULLETIN = "notice";
    private static final String _EVENT = "game_event";
    private static final String _RED_BAG = "red_bag";

    // 浮球总开关
    private static final String _FLOATBALL_SHOW_STATE = "floatball_show_state";

    // 各项显示状态的KEY
    private static final String _USER_CENTER_STATE = "user_center_state";
    private static final String _GAME_WEBSITE_STATE = "game_website_state";
    private static final String _UG_COIN_STATE = "ug_coin_state";
    private static final String _FACEBOOK_PAGE_STATE = "facebook_page_state";
    private static final String _FIVESTAR_PRAISE_STATE = "fivestar_praise_state";
    private static final String _GAM_GIFT_STATE = "gam_gift_state";
    private static final String _CUSTOMER_SERVICE_STATE = "customer_service_state";
    private static final String _HIDE_FLOATBALL_STATE = "hide_floatball_state";
    private static final String _BULLETIN_STATE = "notice_state";
    private static final String _EVENT_STATE = "game_event_state";
    private static final String _RED_BAG_STATE = "red_bag_state";

    /**
     * Read into integralState, but there is no matching item key for it, so this state never
     * affects the sort filtering.
     */
    private static final String _POINT_STATE = "point_state";

    // 官网的URL
    private static final String _GAME_WEBSITE_URL = "game_website_url";
    // facebook的URL
    private static final String _FACEBOOK_PAGE_URL = "facebook_page_url";
    // 游戏活动的URL
    private static final String _EVENT_PAGE_URL = "game_event_url";
    // 红包的URL
    private static final String _RED_BAG_URL = "red_bag_url";
    // UG币充值页地址
    private static final String _UG_COIN_RECHARGE_URL = "ug_coin_recharge_url";
    // UG币账单页地址
    private static final String _UG_COIN_ORDER_LIST_URL = "ug_coin_order_list_url";
    // UG币获取途径页地址
    private static final String _UG_COIN_COURSE_URL = "ug_coin_course_url";

    // 浮球排序的KEY
    private static final String _ITEM_SORT = "sort";
    // 浮球开启限制等级KEY
    private static final String _FLOATBALL_RESTRICT_LEVEL = "floatball_restrict_level";
    // 强制 5 星好评限制等级KEY
    private static final String _FIVESTAR_REVIEWS_RESTRICT_LEVEL = "fivestar_reviews_restrict_level";
    // 强制打开用户中心等级限制的KEY
    private static final String _USER_ACCOUNT_CENTER_POPUP_LEVEL = "user_account_center_popup_level";

    // 不显示
    public static final int _STATE_HIDE = 0;
    // 显示
    public static final int _STATE_SHOW = 1;
    // 显示-角标提醒
    public static final int _STATE_SHOW_RED_DOT = 2;

    /**
     * 浮球 显示的时机 
     * 1：登录前显示， 2：登录成功后显示，3：进入游戏角色之后显示
     */
    public static final int _STATE_SHOW_BEFORE_LOGIN = 1;
    /**
     * These timing values reuse the numbers 1 and 2 that _STATE_SHOW and _STATE_SHOW_RED_DOT also
     * use, so a value is read by the field it came from, not by its number.
     */
    public static final int _STATE_SHOW_AFTER_LOGIN = 2 ;
    public static final int _STATE_SHOW_AFTER_ENTER_ROLE = 3 ;
    /**
     *  浮窗信息请求
     */
    public static class GetInfoRequest extends BaseEntity.Request {
        public GetInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            // The "method" query parameter picks the server call; the host part comes from
            // IConfig.
            return IConfig.getGamHost() + "?method=floatball.getInfo";
        }
    }

    /**
     * 浮窗请求返回Response
     */
    public static class GetInfoResponse extends BaseEntity.Response {

        // 控制悬浮球所有项的总开关
        private int floatBallShowState;

        // 关于悬浮球item状态显示的标识
        private int userCenterState;
        /**
         * Each item state holds one of the _STATE_ values. In parseSortItemList only _STATE_SHOW
         * (1) admits an item, so an item with _STATE_SHOW_RED_DOT (2) is left out of the sort
         * list.
         */
        private int gameWebsiteState;
        private int ugCoinState;
        private int facebookPageState;
        private int fiveStarPraiseState;
        private int gamGiftState;
        private int customerServiceState;
        private int hideFloatBallState;
        private int bulletinState;
        private int eventState;
        private int redBagState;
        private int integralState;

        // 关于悬浮球item需要跳转的URL
        private String gameWebsiteUrl;
        private String facebookPageUrl;
        /**
         * Holds the value of the game_event_url key; the field keeps this spelling, and so does
         * its getter.
         */
        private String enentPageUrl;
        private String redBagPageUrl;

        // 浮窗开启限制等级
        private int floatBallRestrictLevel;
        // 强制 5 星好评限制等级
        private int fiveStarReviewsRestrictLevel;
        // 强制打开用户中心等级限制
        private int userAccountCenterPopupLevel;

        // UG币充值页地址
        private String ugCoinRechargeUrl;
        // UG币账单页地址
        private String ugCoinOrderListUrl;
        // UG币获取途径页地址
        private String ugCoinCourseUrl;

        // 悬浮排序的集合
        private ArrayList<String> sortItemList;

        /**
         * The raw response text goes unchanged to BaseEntity.Response.
         */
        public GetInfoResponse(String _rawResponse) {
            super(_rawResponse);
        }

        @Override
        protected void parseDataJSON(JSONObject _jsonObject) {

            // An absent key gives 0, which equals _STATE_HIDE, so a missing switch or item flag
            // reads as hidden.
            floatBallShowState = _jsonObject.optInt(
                    _FLOATBALL_SHOW_STATE, 0);

            userCenterState = _jsonObject.optInt(_USER_CENTER_STATE,
                    0);
            gameWebsiteState = _jsonObject.optInt(
                    _GAME_WEBSITE_STATE, 0);
            ugCoinState = _jsonObject.optInt(_UG_COIN_STATE, 0);
            facebookPageState = _jsonObject.optInt(
                    _FACEBOOK_PAGE_STATE, 0);
            fiveStarPraiseState = _jsonObject
                    .optInt(_FIVESTAR_PRAISE_STATE, 0);
            gamGiftState = _jsonObject.optInt(_GAM_GIFT_STATE, 0);
            customerServiceState = _jsonObject.optInt(
                    _CUSTOMER_SERVICE_STATE, 0);
            hideFloatBallState = _jsonObject.optInt(
                    _HIDE_FLOATBALL_STATE, 0);
            bulletinState = _jsonObject.optInt(_BULLETIN_STATE,
                    0);
            eventState = _jsonObject
                    .optInt(_EVENT_STATE, 0);
            redBagState = _jsonObject.optInt(_RED_BAG_STATE,
                    0);
            // The point_state key is stored as integralState, the only state here with no item in
            // the sort list.
            integralState=_jsonObject.optInt(_POINT_STATE,0);
            

            // An absent URL key gives an empty string instead of null.
            gameWebsiteUrl = _jsonObject
                    .optString(_GAME_WEBSITE_URL,"");
            facebookPageUrl = _jsonObject.optString(_FACEBOOK_PAGE_URL,"");
            enentPageUrl = _jsonObject.optString(_EVENT_PAGE_URL,"");
            redBagPageUrl = _jsonObject.optString(_RED_BAG_URL,"");

            // The three level limits fall back to -1 when the key is absent, which keeps "not
            // sent" apart from a real level of 0.
            floatBallRestrictLevel = _jsonObject.optInt(_FLOATBALL_RESTRICT_LEVEL, -1);
            fiveStarReviewsRestrictLevel = _jsonObject.optInt(_FIVESTAR_REVIEWS_RESTRICT_LEVEL, -1);
            userAccountCenterPopupLevel = _jsonObject.optInt(_USER_ACCOUNT_CENTER_POPUP_LEVEL, -1);

            ugCoinRechargeUrl = _jsonObject.optString(_UG_COIN_RECHARGE_URL, "");
            ugCoinOrderListUrl = _jsonObject.optString(_UG_COIN_ORDER_LIST_URL, "");
            ugCoinCourseUrl = _jsonObject.optString(_UG_COIN_COURSE_URL, "");
            // This must stay after the state assignments, because the filter reads those fields;
            // called earlier, every state would still be 0 and every listed item would be dropped.
            parseSortItemList(_jsonObject);

        }

        /**
         * Builds sortItemList in the order the server sends. For example, "sort"
         * ["game_website","user_center","red_bag"] with states game_website=1, user_center=2 and
         * red_bag=1 gives ["game_website","red_bag"]. A null object, or a "sort" value that is
         * missing or not an array, gives the full default list of eleven keys, which is not
         * filtered by state.
         */
        private void parseSortItemList(JSONObject _jsonObject) {
            // optJSONArray cannot be called on a null object, so this case goes to the default
            // list first.
            if (_jsonObject == null) {
                initDefaultSortList();
                return;
            }

            try {
                JSONArray array = _jsonObject.optJSONArray(_ITEM_SORT);
                if (array == null) {
                    initDefaultSortList();
                    return;
                }

                // Duplicates are kept: a shown key listed twice in "sort" is added twice.
                sortItemList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // If reading an entry throws, the catch below ends the loop, and the list
                    // keeps only the entries added before the failure.
                    String sort = array.getString(i);

                    BlackLog.showLogI("FloatBallse", sort	);

                    switch (sort) {

                        case _USER_CENTER:
                            if (userCenterState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _GAME_WEBSITE:
                            if (gameWebsiteState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _FACEBOOK_PAGE:
                            if (facebookPageState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _UG_COIN:
                            if (ugCoinState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _FIVESTAR_PRAISE:
                            if (fiveStarPraiseState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _GAM_GIFT:
                            if (gamGiftState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _CUSTOMER_SERVICE:
                            if (customerServiceState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _HIDE_FLOATBALL:
                            if (hideFloatBallState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _BULLETIN:
                            if (bulletinState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _EVENT:
                            if (eventState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;
                        case _RED_BAG:
                            if (redBagState == FloatBallEntity._STATE_SHOW) {
                                sortItemList.add(array.getString(i));
                            }
                            break;

                        // Keys this code does not know, including any future item, are dropped
                        // without a log.
                        default:
                            break;

                    }
                }

                // Logs the final filtered order at error level, one line per kept item.
                for(int i=0;i<sortItemList.size();i++){
                    BlackLog.showLogE("floatBall:"+sortItemList.get(i));
                }
            } catch (Exception e) {

                // The list is not reset to the default here, so a partial list from an earlier
                // entry stays in place.
                BlackLog.showLogE("floatBall item sort:"+e.toString());

            }
        }

        /**
         * The default order puts ug_coin before facebook_page, unlike the order of the key
         * constants. It ignores every item state, so hidden items are listed too.
         */
        private void initDefaultSortList() {
            BlackLog.showLogI("floatBall item sort: initDefaultList");
            sortItemList = new ArrayList<>();
            sortItemList.add(_USER_CENTER);
            sortItemList.add(_GAME_WEBSITE);
            sortItemList.add(_UG_COIN);
            sortItemList.add(_FACEBOOK_PAGE);
            sortItemList.add(_FIVESTAR_PRAISE);
            sortItemList.add(_GAM_GIFT);
            sortItemList.add(_CUSTOMER_SERVICE);
            sortItemList.add(_HIDE_FLOATBALL);
            sortItemList.add(_BULLETIN);
            sortItemList.add(_EVENT);
            sortItemList.add(_RED_BAG);
        }

        /**
         * These getters return the values stored by parseDataJSON; before it runs, the int fields
         * read as 0 and the String fields as null.
         */
        public int getFloatBallShowState() {
            return floatBallShowState;
        }

        public int getUserCenterState() {
            return userCenterState;
        }

        public int getGameWebsiteState() {
            return gameWebsiteState;
        }

        public int getUGCoinState() {
            return ugCoinState;
        }

        public int getFacebookPageState() {
            return facebookPageState;
        }

        public int getFiveStarPraiseState() {
            return fiveStarPraiseState;
        }

        public int getGamGiftState() {
            return gamGiftState;
        }

        public int getCustomerServiceState() {
            return customerServiceState;
        }

        public int getHideFloatBallState() {
            return hideFloatBallState;
        }

        public int getBulletinState() {
            return bulletinState;
        }

        public int getEventState() {
            return eventState;
        }

        public int getRedBagState() {
            return redBagState;
        }

        /**
         * Value of the point_state key; it defaults to 0 when the key is absent.
         */
        public int getIntegralState(){return integralState;}

        public String getGameWebsiteUrl() {
            return gameWebsiteUrl;
        }


        public String getFacebookPageUrl() {
            return facebookPageUrl;
        }

        /**
         * Returns the game event page URL, or an empty string when the key was absent.
         */
        public String getEnentPageUrl() {
            return enentPageUrl;
        }

        public String getRedBagPageUrl() {
            return redBagPageUrl;
        }

        /**
         * -1 means the server sent no floatball_restrict_level.
         */
        public int getFloatBallRestrictLevel() {
            return floatBallRestrictLevel;
        }

        /**
         * -1 means the server sent no fivestar_reviews_restrict_level.
         */
        public int getFiveStarReviewsRestrictLevel() {
            return fiveStarReviewsRestrictLevel;
        }

        /**
         * -1 means the server sent no user_account_center_popup_level.
         */
        public int getUserAccountCenterPopupLevel() {
            return userAccountCenterPopupLevel;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that edits it changes this
         * response. It is null if parseDataJSON has not run.
         */
        public ArrayList<String> getSortItemList() {
            return sortItemList;
        }

        /**
         * The three UG coin page URLs are empty strings when their keys are absent.
         */
        public String getUGCoinRechargeUrl() {
            return ugCoinRechargeUrl;
        }

        public String getUGCoinOrderListUrl() {
            return ugCoinOrderListUrl;
        }

        public String getUGCoinCourseUrl() {
            return ugCoinCourseUrl;
        }
    }

    /**
     *  红包信息实体
     */
    public static class GetReaPacketInfoRequest extends BaseEntity.Request {

        /**
         * Builds a request whose extra parameters are added in buildRequestParams.
         */
        public GetReaPacketInfoRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Starts from the base parameters and adds seven user and role values. They are read
            // from the singletons when this method runs, so the role must be set in GameRoleInfo
            // before the request is built, or the values held at that moment are sent.
            RequestParamsMap params = super.buildRequestParams();

            params.put("user_id", SdkUserInfo.getInstance().getUserId());
            params.put("game_name", GameRoleInfo.getInstance().getGameName());
            params.put("server_id", GameRoleInfo.getInstance().getServerId());
            params.put("server_name",GameRoleInfo.getInstance().getServerName());
            params.put("role_id",GameRoleInfo.getInstance().getRoleId());
            params.put("role_name",GameRoleInfo.getInstance().getRoleName());
            // role_level is passed as GameRoleInfo returns it; no range check is done here.
            params.put("role_level",GameRoleInfo.getInstance().getRoleLevel());

            return params;

        }

        @Override
        public String getRequestUrl() {
            // Same host as GetInfoRequest, but this calls the red-packet receive-state method.
            return IConfig.getGamHost() + "?method=activityRedPacket.getReceiveState";
        }

    }

    /**
     * Pairs with GetReaPacketInfoRequest; the raw text goes to the base class.
     */
    public static class GetReaPacketInfoResponse extends  BaseEntity.Response{

        public GetReaPacketInfoResponse(String _rawResponse) {
            super(_rawResponse);
        }

        /**
         * Reads nothing from the data object, so this response adds no fields beyond what
         * BaseEntity.Response provides.
         */
        @Override
        protected void parseDataJSON(JSONObject _jsonObject) {

        }
    }




}
