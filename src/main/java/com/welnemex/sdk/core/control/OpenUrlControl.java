/*
 * Opens links outside the game, and each opener reports whether anything was started. Web pages go
 * to whatever app handles them. Store and subscription pages try the Google Play app first, and
 * Facebook pages try the Facebook app when it is installed. Each of these falls back to a plain
 * browser view. Every launch goes through startView, which returns false instead of throwing when
 * no app can handle the intent. The review and praise entries hand off to AccountHelper and
 * PromptDialog. The terms pages prefer a URL held in TempState over the ApiUrls default.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.thirdparty.google.review.AccountHelper;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;

/**
 * Opens links outside the game (browser, Google Play, Facebook) and the terms pages in a
 * WebDialog.
 */
public class OpenUrlControl {
    private static final String TAG = "OpenUrlControl";
    private static final String PACKAGE_GOOGLE_PLAY = "com.android.vending";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String SETTING_MORE_GAME_URL = "sdk_more_game_url";

    /**
     * 用外部浏览器打开, 链接为空或没有可处理的应用时返回 false
     */
    public static boolean openLinks(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 装有 Facebook 应用时在应用内打开
     */
    public static boolean openFacebookPage(Activity act, String url) {
        if (act == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (isInstalled(act, PACKAGE_FACEBOOK)) {
            // The facewebmodal route shows the given web URL inside the Facebook app. If that
            // intent cannot start, the same URL goes to openLinks.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
            intent.setPackage(PACKAGE_FACEBOOK);
            if (startView(act, intent)) {
                return true;
            }
        }
        return openLinks(act, url);
    }

    public static boolean openGooglePlayStore(Activity act) {
        if (act == null) {
            return false;
        }
        return openGooglePlay(act, "https://play.google.com/store/apps/details?id=" + act.getPackageName());
    }

    /**
     * 优先用 Google Play 打开, 没有时用浏览器
     */
    public static boolean openGooglePlay(Activity act, String storeUrl) {
        if (act == null || TextUtils.isEmpty(storeUrl)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // Pinning the package limits the view to the Play app. When that app is missing, startView
        // returns false and openLinks retries without a package.
        intent.setPackage(PACKAGE_GOOGLE_PLAY);
        if (startView(act, intent)) {
            return true;
        }
        return openLinks(act, storeUrl);
    }

    public static boolean isGooglePlayStoreUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    public static boolean jumpGooglePlaySubsPage(Activity act, String productId) {
        if (act == null) {
            return false;
        }
        // productId and the package name are inserted into the query as given, with no encoding
        // step here.
        return openGooglePlay(act, "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + act.getPackageName());
    }

    /**
     * 链接来自应用设置 sdk_more_game_url, 未设置时返回 false
     */
    public static boolean openMoreGame(Activity act) {
        if (act == null) {
            return false;
        }
        return openLinks(act, IConfig.getSettingString(act, SETTING_MORE_GAME_URL));
    }

    public static void openInAppGooglePlayReviews(Activity act) {
        openInAppGooglePlayReviews(act, null);
    }

    public static void openInAppGooglePlayReviews(Activity act, ISDK.Callback<Integer> callback) {
        // callback may be null, which is what the one-argument overload passes.
        AccountHelper.showInAppReview(act, callback);
    }

    public static void popUpGooglePlayPraiseDialog(Activity act) {
        PromptDialog.create(act).showDialog("google_play_praise").show();
    }

    /**
     * 初始化配置中的用户协议地址优先
     */
    public static void openUserServiceTerm(Activity act, ISDK.Callback<String> callback) {
        String url = TextUtils.isEmpty(TempState.userTermUrl) ? ApiUrls.getUserServiceTermUrl() : TempState.userTermUrl;
        WebDialog.create(act).showWithPopupBrowserLayout(url, callback).show();
    }

    public static void openSubsServiceTerm(Activity act, ISDK.Callback<String> callback) {
        // Uses the same precedence as the user terms: TempState.subsTermUrl when non-empty,
        // otherwise the ApiUrls address.
        String url = TextUtils.isEmpty(TempState.subsTermUrl) ? ApiUrls.getSubtermsUrl() : TempState.subsTermUrl;
        WebDialog.create(act).showWithPopupBrowserLayout(url, callback).show();
    }

    private static boolean startView(Context context, Intent intent) {
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. An
        // Activity context keeps the new screen in the game's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            BlackLog.showLogW(TAG, "no app for " + intent.getData() + " " + e);
            return false;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details. NameNotFoundException is the only "not
            // installed" signal checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
