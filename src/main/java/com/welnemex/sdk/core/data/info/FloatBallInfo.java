/*
 * Singleton holding the float ball configuration: per-entry states, page addresses, level values
 * and an ordering list. setFloatBallInfo replaces everything at once. After that, the add and
 * remove methods change a single entry's badge in place, and hasRedDot reports whether any entry
 * still carries a badge. States are plain ints compared against the FloatBallEntity state
 * constants.
 */
package com.welnemex.sdk.core.data.info;

import com.welnemex.sdk.core.data.entity.FloatBallEntity;

import java.util.ArrayList;

/**
 * 浮球配置。各项状态：0 不显示，1 显示，2 显示并带角标（见 FloatBallEntity._STATE_*）。
 */
public class FloatBallInfo {
    private static FloatBallInfo instance;

    private FloatBallInfo() {}

    /**
     * Lazy creation guarded by a nested null check under the class lock, so only the first call
     * builds the instance.
     */
    public static FloatBallInfo getInstance() {
        if (instance == null) {
            synchronized (FloatBallInfo.class) {
                if (instance == null) {
                    instance = new FloatBallInfo();
                }
            }
        }
        return instance;
    }

    // 浮球显示时机
    private int floatBallShowState;

    /**
     * Each of these twelve entry states holds one of the three values in the class comment;
     * hasRedDot reads all twelve, and the badge helpers write only these.
     */
    private int userCenterState;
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

    /**
     * Page addresses stored as given, with no null or format check.
     */
    private String gameWebsiteUrl;
    private String facebookPageUrl;
    private String eventPageUrl;
    private String redBagPageUrl;
    private String ugCoinRechargeUrl;
    private String ugCoinOrderListUrl;
    private String ugCoinCourseUrl;

    /**
     * Level values are only stored and returned here; nothing in this class compares them.
     */
    private int floatBallRestrictLevel;
    private int fiveStarReviewsRestrictLevel;
    private int userAccountCenterPopupLevel;

    /**
     * Stored by reference, so later changes to the caller's list show through getSortList.
     */
    private ArrayList<String> sortList;

    /**
     * Overwrites every field in one call, including badge states, so badges added or removed
     * earlier are replaced by the new values. Arguments are positional and many share the int or
     * String type, and the parameter order differs from the field order: the levels and coin
     * addresses come before bulletin and event. Swapping neighbours therefore still compiles.
     */
    public void setFloatBallInfo(int floatBallShowState, int userCenterState, int gameWebsiteState, int ugCoinState,
                                 int facebookPageState, int fiveStarPraiseState, int gamGiftState, int customerServiceState,
                                 int hideFloatBallState, String gameWebsiteUrl, String facebookPageUrl,
                                 int floatBallRestrictLevel, int fiveStarReviewsRestrictLevel, int userAccountCenterPopupLevel,
                                 String ugCoinRechargeUrl, String ugCoinOrderListUrl, String ugCoinCourseUrl,
                                 int bulletinState, int eventState, String eventPageUrl, ArrayList<String> sortList,
                                 int redBagState, String redBagPageUrl, int integralState) {
        this.floatBallShowState = floatBallShowState;
        this.userCenterState = userCenterState;
        this.gameWebsiteState = gameWebsiteState;
        this.ugCoinState = ugCoinState;
        this.facebookPageState = facebookPageState;
        this.fiveStarPraiseState = fiveStarPraiseState;
        this.gamGiftState = gamGiftState;
        this.customerServiceState = customerServiceState;
        this.hideFloatBallState = hideFloatBallState;
        this.gameWebsiteUrl = gameWebsiteUrl;
        this.facebookPageUrl = facebookPageUrl;
        this.floatBallRestrictLevel = floatBallRestrictLevel;
        this.fiveStarReviewsRestrictLevel = fiveStarReviewsRestrictLevel;
        this.userAccountCenterPopupLevel = userAccountCenterPopupLevel;
        this.ugCoinRechargeUrl = ugCoinRechargeUrl;
        this.ugCoinOrderListUrl = ugCoinOrderListUrl;
        this.ugCoinCourseUrl = ugCoinCourseUrl;
        this.bulletinState = bulletinState;
        this.eventState = eventState;
        this.eventPageUrl = eventPageUrl;
        this.sortList = sortList;
        this.redBagState = redBagState;
        this.redBagPageUrl = redBagPageUrl;
        this.integralState = integralState;
    }

    /**
     * 大于 0 时浮球打开积分菜单
     */
    public int getIntegralState() {
        return integralState;
    }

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

    public String getGameWebsiteUrl() {
        return gameWebsiteUrl;
    }

    public String getFacebookPageUrl() {
        return facebookPageUrl;
    }

    public String getEventPageUrl() {
        return eventPageUrl;
    }

    public String getRedBagPageUrl() {
        return redBagPageUrl;
    }

    public int getFloatBallRestrictLevel() {
        return floatBallRestrictLevel;
    }

    public int getFiveStarReviewsRestrictLevel() {
        return fiveStarReviewsRestrictLevel;
    }

    public int getUserAccountCenterPopupLevel() {
        return userAccountCenterPopupLevel;
    }

    public ArrayList<String> getSortList() {
        return sortList;
    }

    /**
     * 任意一项带角标
     */
    public boolean hasRedDot() {
        // floatBallShowState and the three level fields are left out, so only entry states count.
        // For example, all entries at 1 except redBagState at 2 gives true, while all entries at 0
        // or 1 gives false.
        int[] states = {userCenterState, gameWebsiteState, ugCoinState, facebookPageState, fiveStarPraiseState,
                gamGiftState, customerServiceState, hideFloatBallState, bulletinState, eventState, redBagState,
                integralState};
        for (int state : states) {
            if (state == FloatBallEntity._STATE_SHOW_RED_DOT) {
                return true;
            }
        }
        return false;
    }

    // 只给显示中的项加角标
    private static int addRedDot(int state) {
        // With the class encoding, 0 stays 0 while 1 and 2 both become 2, so a badge never makes a
        // hidden entry visible and adding twice changes nothing.
        return state > FloatBallEntity._STATE_HIDE ? FloatBallEntity._STATE_SHOW_RED_DOT : state;
    }

    private static int removeRedDot(int state) {
        // Turns 2 into 1 and returns 0 or 1 unchanged, so removing a badge never hides an entry
        // and repeated calls are harmless.
        return state == FloatBallEntity._STATE_SHOW_RED_DOT ? FloatBallEntity._STATE_SHOW : state;
    }

    /**
     * Only four entries have an add method (five-star praise, integral, red bag and user center);
     * the others can only lose a badge that setFloatBallInfo gave them.
     */
    public void addFiveStarPraiseRedDot() {
        fiveStarPraiseState = addRedDot(fiveStarPraiseState);
    }

    public void addIntegralStateRedDot() {
        integralState = addRedDot(integralState);
    }

    public void addReaPacketRedDot() {
        redBagState = addRedDot(redBagState);
    }

    public void addUserCenterRedDot() {
        userCenterState = addRedDot(userCenterState);
    }

    /**
     * Each remove method touches one field only; entries at 0 stay hidden.
     */
    public void removeBulletinRedDot() {
        bulletinState = removeRedDot(bulletinState);
    }

    public void removeCustomerServiceRedDot() {
        customerServiceState = removeRedDot(customerServiceState);
    }

    public void removeEventRedDot() {
        eventState = removeRedDot(eventState);
    }

    public void removeFacebookPageRedDot() {
        facebookPageState = removeRedDot(facebookPageState);
    }

    public void removeFiveStarPraiseRedDot() {
        fiveStarPraiseState = removeRedDot(fiveStarPraiseState);
    }

    public void removeGamGiftRedDot() {
        gamGiftState = removeRedDot(gamGiftState);
    }

    public void removeGameWebsiteRedDot() {
        gameWebsiteState = removeRedDot(gameWebsiteState);
    }

    public void removeHideFloatBallRedDot() {
        hideFloatBallState = removeRedDot(hideFloatBallState);
    }

    public void removeIntegralStateRedDot() {
        integralState = removeRedDot(integralState);
    }

    public void removeReaPacketRedDot() {
        redBagState = removeRedDot(redBagState);
    }

    public void removeUGCoinRedDot() {
        ugCoinState = removeRedDot(ugCoinState);
    }

    public void removeUserCenterRedDot() {
        userCenterState = removeRedDot(userCenterState);
    }
}
