/*
 * Public entry point the game calls. A single instance forwards lifecycle events, WeChat
 * callbacks, payments, role reports, store links and ad calls to one Core. Numbers from the game
 * are turned into strings first: amounts through BigDecimal, levels through String.valueOf.
 * Callback arguments are wrapped by onMainThread; the exit-dialog callback and the ads listener
 * are passed to Core as they are.
 */
package com.welnemex.sdk.unlockgame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.ixbevia.tools.runtime.ThreadUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.frame.ICore;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

/**
 * SDK 入口 (单例): 把游戏的调用转给 Core. 金额, 币种与角色等级转换为 Core 使用的字符串;
 * 结果回调 (Callback) 一律在主线程送达游戏.
 */
public class UnlockGame implements ISDK {

    /**
     * Created when the class loads, so the Core and the main-thread Handler already exist when
     * getInstance first returns.
     */
    private static final UnlockGame INSTANCE = new UnlockGame();

    private final ICore core = new Core();
    /**
     * Bound to the main Looper explicitly, so posts land on the main thread whichever thread first
     * touches this class.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UnlockGame() {
    }

    public static UnlockGame getInstance() {
        return INSTANCE;
    }

    // 由 UnlockGameApplication 在配置载入后调用
    void applicationOnCreate(Application application) {
        // Package-private, so only code in this package can start Core's application-level setup.
        core.applicationOnCreate(application);
    }

    /**
     * Each lifecycle method passes its arguments to Core unchanged. The game must call them from
     * the matching callbacks of its own Activity, because nothing here hooks the Activity itself.
     */
    public void onCreate(Activity act, Bundle savedInstanceState) {
        core.onCreate(act, savedInstanceState);
    }

    public void onStart(Activity act) {
        core.onStart(act);
    }

    public void onResume(Activity act) {
        core.onResume(act);
    }

    public void onPause(Activity act) {
        core.onPause(act);
    }

    public void onStop(Activity act) {
        core.onStop(act);
    }

    public void onRestart(Activity act) {
        core.onRestart(act);
    }

    public void onDestroy(Activity act) {
        core.onDestroy(act);
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        core.onActivityResult(act, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        core.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        core.onWindowFocusChanged(act, hasFocus);
    }

    public void onConfigurationChanged(Activity act, Configuration newConfig) {
        core.onConfigurationChanged(act, newConfig);
    }

    public void onBackPressed(Activity act) {
        core.onBackPressed(act);
    }

    public void onNewIntent(Activity act, Intent intent) {
        core.onNewIntent(act, intent);
    }

    // 微信回调入口 (<包名>.wxapi.WXEntryActivity) 的生命周期与请求/结果
    public void WXAPIEventOnCreate(Activity act, Bundle savedInstanceState, IWXAPIEventHandler handler) {
        core.WXAPIEventOnCreate(act, savedInstanceState, handler);
    }

    public void WXAPIEventOnNewIntent(Activity act, Intent intent, IWXAPIEventHandler handler) {
        core.WXAPIEventOnNewIntent(act, intent, handler);
    }

    public void WXAPIEventOnReq(Activity act, BaseReq baseReq) {
        core.WXAPIEventOnReq(act, baseReq);
    }

    public void WXAPIEventOnResp(Activity act, BaseResp baseResp) {
        core.WXAPIEventOnResp(act, baseResp);
    }

    public boolean dispatchTouchEvent(Activity act, MotionEvent event) {
        // Core's return value goes straight back, so the game's Activity can use it to decide
        // whether the event was consumed.
        return core.dispatchTouchEvent(act, event);
    }

    public boolean onTouchEvent(Activity act, MotionEvent event) {
        return core.onTouchEvent(act, event);
    }

    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {
        core.onRestoreInstanceState(act, savedInstanceState);
    }

    public void onSaveInstanceState(Activity act, Bundle outState) {
        core.onSaveInstanceState(act, outState);
    }

    public void login(Activity act, Callback<String> callback) {
        // A null callback stays null after wrapping, so in that case Core receives null.
        core.login(act, onMainThread(callback));
    }

    /**
     * 内购. amount 以普通小数传给 Core (4.99 -> "4.99", 1.0E7 -> "10000000"), 币种取 ISO 代码.
     */
    public void payInApp(Activity act, double amount, Currency currency, String gameName, String serverId, String serverName,
                         String roleId, String roleName, int roleLevel, String goodsId, String goodsName, String goodsDesc,
                         String productId, String productName, String cpTradeSn, String extData, Callback<String> callback) {
        // BigDecimal.valueOf goes through Double.toString, which keeps the short decimal form: 2.0
        // becomes "2.0", not "2". A null currency throws here before Core is called, and a NaN or
        // infinite amount makes BigDecimal.valueOf throw NumberFormatException. A roleLevel of 35
        // is sent as "35".
        core.payInApp(act, BigDecimal.valueOf(amount).toPlainString(), currency.getCurrencyCode(), gameName, serverId, serverName,
                roleId, roleName, String.valueOf(roleLevel), goodsId, goodsName, goodsDesc, productId, productName,
                cpTradeSn, extData, onMainThread(callback));
    }

    public void reportServerEnter(Activity act, String gameName, String serverId, String serverName, String serverOpenTime, Callback<String> callback) {
        // serverOpenTime is passed through as given; no format is checked here.
        core.reportServerEnter(act, gameName, serverId, serverName, serverOpenTime, onMainThread(callback));
    }

    public void reportRoleCreate(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        // All the role reports share this shape: the int level becomes its decimal string (-1
        // gives "-1"), and the callback is wrapped for the main thread.
        core.reportRoleCreate(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleEnter(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleEnter(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleLevelUp(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleLevelUp(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleCompleteNewbie(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleCompleteNewbie(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleCompleteAllDailyTask(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleCompleteAllDailyTask(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleJoinGameGuild(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleJoinGameGuild(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void reportRoleQuit(Activity act, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        core.reportRoleQuit(act, gameName, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), onMainThread(callback));
    }

    public void openLinks(Activity act, String pageUrl) {
        core.openLinks(act, pageUrl);
    }

    public boolean openGooglePlayStore(Activity act) {
        return core.openGooglePlayStore(act);
    }

    public boolean openFacebookPage(Activity act, String facebookUrl) {
        return core.openFacebookPage(act, facebookUrl);
    }

    public void fiveStarPraiseDialogPopUp(Activity act) {
        core.fiveStarPraiseDialogPopUp(act);
    }

    public void openCustomerServicePage(Activity act) {
        core.openCustomerServicePage(act);
    }

    public void exitGameDialogPopUp(Activity act, ExitGameCallback callback) {
        // The exit callback is not wrapped, so it runs on whichever thread Core calls it from.
        core.exitGameDialogPopUp(act, callback);
    }

    public void getProducts(Activity act, ArrayList<String> productIDs, String productType, Callback<HashMap<String, String>> callback) {
        // The product map is delivered on the main thread through the wrapper.
        core.getProducts(act, productIDs, productType, onMainThread(callback));
    }

    public boolean advertReady(Activity act, AdsListener listener) {
        // The ads listener also goes to Core unwrapped.
        return core.advertReady(act, listener);
    }

    public boolean advertShow(Activity act) {
        return core.advertShow(act);
    }

    /**
     * 包装游戏的回调, 使每个结果都在主线程上送达
     */
    private <T> Callback<T> onMainThread(final Callback<T> callback) {
        // Lets callers pass no callback without Core receiving a wrapper that would forward to
        // null.
        if (callback == null) {
            return null;
        }
        // Each of the three methods moves to the main thread on its own, carrying the exact value
        // that Core passed in.
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                runOnMainThread(() -> callback.onSuccess(result));
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                runOnMainThread(() -> callback.onError(errorInfo));
            }

            @Override
            public void onCancel() {
                runOnMainThread(callback::onCancel);
            }
        };
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread already, the callback runs at once, before Core's call returns.
        // Otherwise it is queued, so several results posted from one thread arrive in the order
        // they were sent.
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
