/*
 * Keeps the signed-in user's session data in one process-wide object: id, token, login type, bound
 * phone, mail and other identifiers, two extra tokens and a coin balance. getInstance creates the
 * object on first use under a class lock and returns that same object afterwards. The constructor
 * is private, so callers reuse this instance across sessions instead of creating new ones. Setters
 * store values as given, except setUserType, which also derives the display name held in
 * mUserTypeName. clearUserInfo puts the fields back to their initial values.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;

public class SdkUserInfo {
    private static SdkUserInfo instance;

    private SdkUserInfo(){}

    public static SdkUserInfo getInstance() {
        // The first null check avoids taking the lock once the instance exists; the second check,
        // inside the lock, stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (SdkUserInfo.class) {
                if (instance == null) {
                    instance = new SdkUserInfo();
                }
            }
        }
        return instance;
    }

    //用户ID
    private String mUserId = "";
    //用户Token
    private String mUserToken;
    //用户方式
    private int mUserType = 0;
    //用户方式名称
    private String mUserTypeName = "";
    private String mOpenSign = "";
    //昵称
    private String mNickName = "";
    //绑定手机
    private String mBindPhone = "";
    //绑定UID
    private String mBindUid = "";
    //绑定邮箱
    private String mBindMail = "";
    private String mBindGiftCert = "";
    //其他地方使用验证码Token
    private String mVerificationCodeToken = "";
    //其他地方使用修改Token
    private String mChangePwdToken = "";
    //UG币余额
    private int mUGCoinBalance = 0;
    //是否设置UG币二级密码
    private boolean mUGCoinIsSetTwoPwd = false;

    public String getBindGiftCert() {
        return mBindGiftCert;
    }

    public String getBindMail() {
        return mBindMail;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public String getBindUid() {
        return mBindUid;
    }

    public String getChangePwdToken() {
        return mChangePwdToken;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getOpenSign() {
        return mOpenSign;
    }

    public int getUGCoinBalance() {
        return mUGCoinBalance;
    }

    public boolean getUGCoinIsSetTwoPwd() {
        return mUGCoinIsSetTwoPwd;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public int getUserType() {
        return mUserType;
    }

    public String getUserTypeName() {
        return mUserTypeName;
    }

    public String getVerificationCodeToken() {
        return mVerificationCodeToken;
    }

    public void setBindGiftCert(String bindGiftCert) {
        mBindGiftCert = bindGiftCert;
    }

    public void setBindMail(String bindMail) {
        mBindMail = bindMail;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public void setBindUid(String bindUid) {
        mBindUid = bindUid;
    }

    public void setChangePwdToken(String changePwdToken) {
        mChangePwdToken = changePwdToken;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setOpenSign(String openSign) {
        mOpenSign = openSign;
    }

    public void setUGCoinBalance(int UGCoinBalance) {
        mUGCoinBalance = UGCoinBalance;
    }

    public void setUGCoinIsSetTwoPwd(boolean UGCoinIsSetTwoPwd) {
        mUGCoinIsSetTwoPwd = UGCoinIsSetTwoPwd;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserToken(String userToken) {
        mUserToken = userToken;
    }

    public void setUserType(int userType) {
        mUserType = userType;
        // The display name is recomputed on every call, so it follows the last type set here.
        // clearUserInfo does not go through this path and leaves an empty name rather than
        // "Unknown".
        updateUserTypeName(userType);
    }

    // 根据登录方式编号设置显示名称
    private void updateUserTypeName(int userType){
        // Maps a numeric login type to a capitalized label. For example, 3 gives "Google" and 11
        // gives "Hms"; any value without a case, such as 0, 6, 8 or 10, gives "Unknown".
        switch (userType){
            case 1:
                mUserTypeName = capitalize("account");
                break;
            case 4:
                mUserTypeName = capitalize("guest");
                break;
            case 5:
                mUserTypeName = capitalize("twitter");
                break;
            case 2:
                mUserTypeName = capitalize("facebook");
                break;
            case 3:
                mUserTypeName = capitalize("google");
                break;
            case 7:
                mUserTypeName = capitalize("amazon");
                break;
            case 9:
                mUserTypeName = capitalize("naver");
                break;
            case 11:
                mUserTypeName = capitalize("hms");
                break;
            default:
                mUserTypeName = "Unknown";
                break;
        }
    }

    /**
     * Upper-cases only the first character, and only when it is an ASCII letter a to z:
     * subtracting 32 turns 'g' (103) into 'G' (71), so "google" becomes "Google". Other characters
     * are left unchanged, and a null or empty input returns "Error".
     */
    private String capitalize(String str){
        if(TextUtils.isEmpty(str)){
            return "Error";
        }
        char[] cs=str.toCharArray();
        if(cs[0]>='a'&&cs[0]<='z'){
            cs[0]-=32;
        }
        return String.valueOf(cs);
    }

    public void setVerificationCodeToken(String verificationCodeToken) {
        mVerificationCodeToken = verificationCodeToken;
    }

    public boolean hasBindEitherWay(){
        // True when a phone number or a mail address is bound; TextUtils.isEmpty treats null as
        // empty, so a field set to null reads as unbound.
        return !TextUtils.isEmpty(mBindPhone)||!TextUtils.isEmpty(mBindMail);
    }

    public void clearUserInfo() {
        mUserId = "";
        // The token goes back to null, as in its initializer, while the other string fields go
        // back to empty strings.
        mUserToken = null;
        mUserType = 0;
        mUserTypeName = "";
        mOpenSign = "";
        mNickName = "";
        mBindPhone = "";
        mBindUid = "";
        mBindMail = "";
        mBindGiftCert = "";
        mVerificationCodeToken = "";
        mChangePwdToken = "";
        mUGCoinBalance = 0;
        mUGCoinIsSetTwoPwd = false;
        BlackLog.showLogI("clearUserInfo success!");
    }
}
