/*
 * Holds one process-wide group of settings: a URL, plus a status code, tip text and title for the
 * login step and a matching set for the payment step. getInstance creates the object on its first
 * call and returns that same object afterwards. Setters store values unchanged and getters return
 * them; until they are set, the strings are null and the statuses are 0.
 */
package com.welnemex.sdk.core.data.info;

public class SoloOutInfo {

    private static final String TAG = "SoloOutInfo";
    private static SoloOutInfo instance;
    private SoloOutInfo(){}

    public static SoloOutInfo getInstance() {
        if (instance == null) {
            instance = new SoloOutInfo();
        }
        return instance;
    }

    private String jumpUrl;

    /**
     * Status, tip and title come in two parallel groups, login and pay, and each group is set and
     * read on its own.
     */
    private int loginStatus;
    private String loginTip;
    private String loginTitle;

    private int payStatus;
    private String payTip;
    private String payTitle;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginTip() {
        return loginTip;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getPayTip() {
        return payTip;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLoginTip(String loginTip) {
        this.loginTip = loginTip;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayTip(String payTip) {
        this.payTip = payTip;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }
}
