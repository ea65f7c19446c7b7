/*
 * Keeps process-wide SDK state in static fields that any code can read or overwrite, with no
 * synchronization. requestInitConfig posts the init-config request through RequestControl. Only on
 * a successful response does it overwrite the CDN request flags, the three terms URLs, the
 * forced-update version info and the country area code list, then save the country codes through
 * CountryCodeHelper. Cancelled or failed requests leave every field at its current value. The
 * nested classes hold login-platform switches, task event names and click toggles with their
 * defaults.
 */
package com.welnemex.sdk.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.InitConfigEntity;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 临时数据
 */
public class TempState {
    private static final String TAG = "TempData";
    public static String translateSubscriptionKey = "";
    public static String translateApiUrl = "";
    public static String jumpValue = "";

    /**
     * 默认登录渠道
     */
    public static String defaultLoginChannel = "google";
    /**
     * Left at the Java default false until something sets it.
     */
    public static boolean sdkEnabled;

    // app启动信息
    private static AppLaunchDataInfo launchInfo;
    public static String currentCountryCode;
    // 是否就绪
    private static boolean ready;
    /**
     * setCountryAreaCodes stores the caller's list reference, not a copy, so later changes to that
     * list show through here.
     */
    private static List<CountryCodeHelper.CountryInfo> countryAreaCodes;

    // 请求CDN资源配置
    public static boolean cdnResourcesRequestControl = true;
    /**
     * Both CDN flags start true and change only when requestInitConfig gets a successful response.
     */
    public static boolean cdnResourcesSlowRequestControl = true;
    // 订阅条款链接
    public static String subsTermUrl;
    // 用户使用协议
    public static String userTermUrl;
    public static String privacyTermUrl;

    /**
     * Gift state codes for binding a phone, mail or UID all start at the int default 0, and the
     * matching content strings start at null.
     */
    public static int bindPhoneGiftState;
    public static int bindMailGiftState;
    public static int bindUidGiftState;

    public static String bindPhoneGiftContent;
    public static String bindMailGiftContent;
    public static String bindUidGiftContent;
    /**
     * Sorted country codes. The merge branch of requestInitConfig reads this array, so it must be
     * non-null before a merge response arrives, because Arrays.asList throws on a null array.
     */
    public static String[] countryAreaCodeArray;

    public static AppLaunchDataInfo getAppLaunchDataInfo() {
        return launchInfo;
    }

    public static List<CountryCodeHelper.CountryInfo> getCountryAreaCodes() {
        return countryAreaCodes;
    }


    public static boolean isReady() {
        return ready;
    }

    // 保存app启动信息
    public static void setAppLaunchDataInfo(String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {
        // Each call replaces the whole launch record; the static jumpValue field is not touched by
        // the parameter of the same name.
        launchInfo = new AppLaunchDataInfo(jumpLoadingDesc, jumpType, jumpValue, jumpDetails);
        BlackLog.showLogD("setAppLaunchDataInfo -> jumpLoadingDesc:" + jumpLoadingDesc
                + " jumpType:" + jumpType + " jumpValue:" + jumpValue + " jumpDetails:" + jumpDetails);
    }

    public static void setReady(boolean ready) {
        TempState.ready = ready;
    }

    public static void setCountryAreaCodes(List<CountryCodeHelper.CountryInfo> countryAreaCodes) {
        TempState.countryAreaCodes = countryAreaCodes;
    }

    public static void requestInitConfig(Context context) {
        InitConfigEntity.Request req = new InitConfigEntity.Request(context);
        RequestControl.getInstance().doPost(req, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo info) {

            }

            @Override
            public void onSuccess(String data) {
                InitConfigEntity.Response response = new InitConfigEntity.Response(data);
                // A response that reports failure returns here before any field is written, so all
                // previous values remain.
                if (!response.isSuccess()) {
                    return;
                }
                cdnResourcesRequestControl = response.getCdnResourcesRequestControl();
                cdnResourcesSlowRequestControl = response.getCdnResourcesSlowRequestControl();
                BlackLog.showLogD(TAG, "init run -> CdnResourcesRequestControl:"
                        + cdnResourcesRequestControl + " CdnResourcesSlowRequestControl:" + cdnResourcesSlowRequestControl);
                subsTermUrl = response.getSubsTermUrl();
                userTermUrl = response.getUserTermUrl();
                privacyTermUrl = response.getPrivacyTermUrl();
                BlackLog.showLogD(TAG, "init run -> SubsTermUrl:" + subsTermUrl + " UserTermUrl:" + userTermUrl);
                // setFromConfig receives the whole data JSON rather than a value from a typed
                // getter.
                VersionInfo.ForceUpdateVersionInfo.setFromConfig(response.getDataJSON());
                // 1: 替换国家区号列表  2: 增量更新
                if (response.getCountryAreaCodeState() == InitConfigEntity.Response.COUNTRY_AREA_CODE_STATE_SERVER) {
                    List<CountryCodeHelper.CountryInfo> list = response.getCountryAreaCodesList();
                    // A null or empty list leaves the current array untouched.
                    if (list != null && list.size() > 0) {
                        List<String> letterList = new ArrayList<>();
                        for (CountryCodeHelper.CountryInfo entity : list) {
                            if (TextUtils.isEmpty(entity.countryCode)) {
                                continue;
                            }
                            if (CountryCodeHelper.getCountryCount(entity.countryCode) == 0) {
                                CountryCodeHelper.putCountryInfo(entity.countryCode, entity);
                            }
                            letterList.add(entity.countryCode);
                        }
                        Collections.sort(letterList);
                        // A new array sized to the list replaces the old one, so no old entries
                        // remain.
                        countryAreaCodeArray = letterList.toArray(new String[0]);
                    }
                } else if (response.getCountryAreaCodeState() == InitConfigEntity.Response.COUNTRY_AREA_CODE_STATE_SDK_MERGE_SERVER) {
                    List<CountryCodeHelper.CountryInfo> list = response.getCountryAreaCodesList();
                    if (list != null && list.size() > 0) {
                        // Merge mode starts from the current array so existing codes are kept;
                        // e.g. [CN, US] merged with [US, KR], where KR has count 0, stores KR,
                        // skips US as already present, and sorts to [CN, KR, US].
                        List<String> letterList = new ArrayList<>(Arrays.asList(countryAreaCodeArray));
                        int count;
                        for (CountryCodeHelper.CountryInfo entity : list) {
                            if (TextUtils.isEmpty(entity.countryCode)) {
                                continue;
                            }
                            BlackLog.showLogE("countryCode:" + entity.countryCode);
                            count = CountryCodeHelper.getCountryCount(entity.countryCode);
                            // A code with count 0 is stored and listed; any other code is listed
                            // only if the array lacks it.
                            if (count == 0) {
                                CountryCodeHelper.putCountryInfo(entity.countryCode, entity);
                                letterList.add(entity.countryCode);
                            } else if (!letterList.contains(entity.countryCode)) {
                                letterList.add(entity.countryCode);
                            }
                        }
                        Collections.sort(letterList);
                        // letterList is never shorter than the old array, so toArray refills that
                        // array when nothing was added and allocates a larger one otherwise.
                        countryAreaCodeArray = letterList.toArray(countryAreaCodeArray);
                    }
                }
                // Runs after every successful response, even when neither country mode matched or
                // the list was empty.
                CountryCodeHelper.saveCountryAreaCodes(context);
            }
        });
    }

    /**
     * Default login-platform switches have Google and Facebook on and the rest off; they are
     * static and non-final, so they can be changed at run time.
     */
    public static class LoginPlatforms {
        public static boolean GOOGLE = true;
        public static boolean HMS = false;
        public static boolean TWITTER = false;
        public static boolean WECHAT = false;
        public static boolean NAVER = false;
        public static boolean AMAZON = false;
        public static boolean FACEBOOK = true;
    }

    /**
     * Same defaults as LoginPlatforms plus a guest switch that starts on; the two classes are
     * separate fields, so changing one does not change the other.
     */
    public static class LoginPlatformsWithGuest {
        public static boolean GOOGLE = true;
        public static boolean HMS = false;
        public static boolean TWITTER = false;
        public static boolean WECHAT = false;
        public static boolean NAVER = false;
        public static boolean AMAZON = false;
        public static boolean FACEBOOK = true;
        public static boolean GUEST = true;
    }

    /**
     * Event names start as empty strings, and nothing in this class assigns them.
     */
    public static class TaskEvents {
        public static String RegisterGameAccount = "";
        public static String FiveLoginsInDay = "";
        public static String LoginAfter7DaysFromActivation = "";
        public static String LoginTwiceWithin5DaysFromActivation = "";
        public static String OnlineOver90MinutesInDay = "";
        public static String NumberOfSuccessfulPayment = "";
        public static String JoinGameGuild = "";
        public static String AccumulatedThreeTimesSuccessfulPayment = "";
        public static String AccumulatedTenTimesSuccessfulPayment = "";
        public static String CompleteNewbieTask = "";
        public static String CompleteAllDailyTask = "";
    }

    /**
     * All three click toggles default to on.
     */
    public static class ClickToggles {
        public static boolean Click_Invite = true;
        public static boolean Click_Share = true;
        public static boolean Click_Like = true;
    }


}
