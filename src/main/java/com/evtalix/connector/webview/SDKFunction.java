/*
 * Bridges an H5 game page running in an H5WebView to the native UnlockGame SDK by treating
 * specially shaped URLs as commands. shouldOverrideUrlLoading accepts only URLs whose scheme
 * equals the lowercased SDK prefix. It uses the URL authority to choose a command and the query
 * parameters as its arguments. Each command posts a Runnable to the WebView, so the SDK call runs
 * on the UI thread with the GameActivity as context. Results return to the page by loading
 * "javascript:" URLs that call page functions named with the same prefix. Every text value goes
 * through jsString before it is placed inside a quoted script literal.
 */
package com.evtalix.connector.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.util.H5GameLog;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;

public class SDKFunction {
    /**
     * Loading a URL that starts with this prefix makes the WebView evaluate the rest as script in
     * the current page rather than navigate away from it.
     */
    private final String HEAD_JAVASCRIPT = "javascript:";
    /**
     * The prefix has two uses: lowercased, it is the URL scheme that marks a bridge command;
     * unchanged, it is prepended to every page function name that native code calls back, e.g.
     * with prefix "Abc" a success result calls AbcInterfaceCallbackOnSuccess(...).
     */
    private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();
    private H5WebView mWebView;
    private GameActivity mAct;

    /**
     * Both references are kept for the life of this object: mWebView receives every posted task
     * and every script callback, and mAct is the context handed to each SDK call.
     */
    SDKFunction(GameActivity act, H5WebView webView){
        mAct = act;
        mWebView = webView;
    }

    boolean shouldOverrideUrlLoading(String url){
        if (TextUtils.isEmpty(url))
            return false;
        // This is a cheap text check before parsing. It compares against the lowercased prefix, so
        // a URL written with an uppercase scheme is rejected here.
        if (!url.startsWith(SDK_PREFIX.toLowerCase()))
            return false;
        Uri uri = Uri.parse(url);
        if (uri == null)
            return false;
        String scheme = uri.getScheme();
        if (!SDK_PREFIX.toLowerCase().equals(scheme))
            return false;
        String authority = uri.getAuthority();
        // The authority selects the command. Query parameters that are absent arrive as null, and
        // each command applies its own defaults for null values.
        if (authority == null || TextUtils.isEmpty(authority))
            return false;
        H5GameLog.showLogD("shouldOverrideUrlLoading ->  uri.getScheme():"+scheme+" uri.getAuthority():"+authority);

        switch (authority){
            case "reportServerEnter":
                // This dispatches to the five-argument overload, so the page's serverTime
                // parameter is passed through to the SDK.
                reportServerEnter(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("serverTime"));
                break;
            case "reportRoleCreate":
                reportRoleCreate(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleEnter":
                reportRoleEnter(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleLevelUp":
                reportRoleLevelUp(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleCompleteNewbie":
                reportRoleCompleteNewbie(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleCompleteAllDailyTask":
                reportRoleCompleteAllDailyTask(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleJoinGameGuild":
                reportRoleJoinGameGuild(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "reportRoleQuit":
                reportRoleQuit(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"));
                break;
            case "login":
                login(uri.getQueryParameter("interfaceName"));
                break;
            case "payInApp":
                // Every argument arrives as a string, including amount, currencyCode and
                // roleLevel; payInApp converts them on the UI thread before calling the SDK.
                payInApp(
                        uri.getQueryParameter("interfaceName"),
                        uri.getQueryParameter("amount"),
                        uri.getQueryParameter("currencyCode"),
                        uri.getQueryParameter("gameName"),
                        uri.getQueryParameter("serverId"),
                        uri.getQueryParameter("serverName"),
                        uri.getQueryParameter("roleId"),
                        uri.getQueryParameter("roleName"),
                        uri.getQueryParameter("roleLevel"),
                        uri.getQueryParameter("goodsId"),
                        uri.getQueryParameter("goodsName"),
                        uri.getQueryParameter("goodsDesc"),
                        uri.getQueryParameter("productId"),
                        uri.getQueryParameter("productName"),
                        uri.getQueryParameter("cpTradeSn"),
                        uri.getQueryParameter("extData"));
                break;
            case "openLinks":
                // pageUrlBase carries a Base64-encoded URL; openLinks decodes it, and a value that
                // fails to decode becomes an empty string.
                openLinks(uri.getQueryParameter("pageUrlBase"));
                break;
            case "openGooglePlayStore":
                openGooglePlayStore();
                break;
            case "openFacebookPage":
                openFacebookPage(uri.getQueryParameter("facebookUrlBase"));
                break;
            case "fiveStarPraiseDialogPopUp":
                fiveStarPraiseDialogPopUp();
                break;
            case "openCustomerServicePage":
                openCustomerServicePage();
                break;
            case "exitGameDialogPopUp":
                exitGameDialogPopUp();
                break;
            case "getProducts":
                // productIDs is a single pipe-separated list such as "a|b"; productType picks the
                // query kind in getProducts.
                getProducts(uri.getQueryParameter("productIDs"), uri.getQueryParameter("productType"));
                break;
            case "advertReady":
                advertReady();
                break;
            case "advertShow":
                advertShow();
                break;
            case "transparentWebViewAlpha":
                transparentWebViewAlpha();
                break;
            case "transparentWebViewAlphaCallback":
                transparentWebViewAlphaCallback();
                break;
            case "recoveryWebViewAlpha":
                recoveryWebViewAlpha();
                break;
            case "replaceMainUrl":
                // The page can swap the main page for a new one by sending the target URL
                // Base64-encoded in newMainUrlBase64. The steps are log, decode, trim, check, then
                // load.
                consoleLog("executed replaceMainUrl");
                String newMainUrlBase64 = uri.getQueryParameter("newMainUrlBase64");
                // decryptBase64 never returns null, so trim cannot throw here. A missing or
                // undecodable parameter yields "", which checkLink then rejects.
                String newMainUrl = decryptBase64(newMainUrlBase64).trim();
                consoleLog("newMainUrl -> "+newMainUrl);
                if (checkLink(newMainUrl)){
                    mWebView.loadUrl(newMainUrl);
                    consoleLog("loadUrl -> "+newMainUrl);
                }else {
                    consoleLog("replaceMainUrl checkLink failed");
                }
                break;
            default:
                // An unknown command is still consumed: control falls through to return true, so
                // the URL is never handed to normal loading.
                consoleLog("!!! The call interface failed. Please check!");
                break;
        }
        return true;
    }

    //透明化
    public void transparentWebViewAlpha(){
        H5GameLog.showLogD("UnlockGameSDK.transparentWebViewAlpha");
        // The alpha changes are posted because View properties must be changed on the UI thread.
        // 0.01 leaves the WebView nearly, but not fully, invisible.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setAlpha(0.01f);
                // The container fade is wrapped on its own, so if getLinearLayoutWebView fails,
                // the WebView alpha set just above still stays applied.
                try{
                    mAct.getLinearLayoutWebView().setAlpha(0.01f);
                }catch (Exception e){}
                consoleLog("executed transparentWebViewAlpha");
            }
        });
    }

    //透明化 将回调
    public void transparentWebViewAlphaCallback(){
        H5GameLog.showLogD("UnlockGameSDK.transparentWebViewAlphaCallback");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setAlpha(0.01f);
                try{
                    mAct.getLinearLayoutWebView().setAlpha(0.01f);
                }catch (Exception e){}
                // The page is told only after both alpha changes have run, so its completion
                // handler sees the faded state.
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "TransparentWebViewAlphaComplete()");
                consoleLog("executed transparentWebViewAlphaCallback");
            }
        });
    }

    //恢复 alpha
    public void recoveryWebViewAlpha(){
        H5GameLog.showLogD("UnlockGameSDK.recoveryWebViewAlpha");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This restores full opacity on the WebView and its container, undoing either
                // transparent variant.
                mWebView.setAlpha(1.0f);
                try{
                    mAct.getLinearLayoutWebView().setAlpha(1.0f);
                }catch (Exception e){}
                consoleLog("executed recoveryWebViewAlpha");
            }
        });
    }

    public void login(final String interfaceName){
        H5GameLog.showLogD("UnlockGameSDK.login -> interfaceName:"+interfaceName);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // recoveryWebViewAlpha posts a further Runnable, so opacity is restored in a later
                // UI task after this login call returns, not during it.
                UnlockGame.getInstance().login(mAct, getSDKCallback(interfaceName));
                recoveryWebViewAlpha();
            }
        });
    }

    public void payInApp(final String interfaceName, final String amount, final String currencyCode, final String gameName,
                         final String serverId,final String serverName, final String roleId, final String roleName,
                         final String roleLevel, final String goodsId, final String goodsName, final String goodsDesc,
                         final String productId, final String productName, final String cpTradeSn, final String extData){
        // The log shows the raw strings exactly as received, before any defaulting or parsing.
        H5GameLog.showLogD("UnlockGameSDK.payInApp -> interfaceName:"+interfaceName+" amount:"+amount
                + " currencyCode:" + currencyCode
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel
                + " goodsId:"+goodsId
                + " goodsName:"+goodsName
                + " goodsDesc:"+goodsDesc
                + " productId:"+productId
                + " productName:"+productName
                + " cpTradeSn:"+cpTradeSn
                + " extData:"+extData
        );
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // A missing or non-numeric amount falls back to 0.0, since Double.parseDouble
                // throws on null as well as on bad text, e.g. "4.99" gives 4.99 and "x" gives 0.0.
                double amountDouble = 0.00d;
                try {
                    amountDouble = Double.parseDouble(amount);
                } catch (Exception ex){}

                // A missing or non-numeric role level falls back to 1.
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}

                Currency currency;
                try {
                    // Currency.getInstance expects an ISO 4217 code such as "USD". A null or
                    // unknown code throws, which is reported to the page through the interface
                    // callback with state 0 and the exception text. The return then stops before
                    // any payment is started.
                    currency = Currency.getInstance(currencyCode);
                } catch (Exception ex){
                    getSDKCallback(interfaceName).onError(new ErrorInfo(0, ex.toString()));
                    return;
                }
                // The same interfaceName-tagged callback is used for the outcome, so the page
                // receives success, failure or cancel tagged with the name it sent.
                UnlockGame.getInstance().payInApp(mAct, amountDouble, currency, gameName,
                        serverId, serverName, roleId, roleName, roleLevelInt, goodsId, goodsName, goodsDesc,
                        productId, productName, cpTradeSn, extData, getSDKCallback(interfaceName));

            }
        });
    }

    //进入服务器
    public void reportServerEnter(final String interfaceName, final String gameName, final String serverId, final String serverName) {
        H5GameLog.showLogD("UnlockGameSDK.reportServerEnter -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This variant has no server time and sends an empty string in its place.
                UnlockGame.getInstance().reportServerEnter(mAct, gameName, serverId, serverName, "", getSDKCallback(interfaceName));
            }
        });
    }
    public void reportServerEnter(final String interfaceName, final String gameName, final String serverId, final String serverName, final String serverTime) {
        H5GameLog.showLogD("UnlockGameSDK.reportServerEnter -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " serverTime:"+serverTime);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // serverTime is passed through unparsed, so null reaches the SDK unchanged if the
                // page omitted it.
                UnlockGame.getInstance().reportServerEnter(mAct, gameName, serverId, serverName, serverTime, getSDKCallback(interfaceName));
            }
        });
    }

    //创建角色
    public void reportRoleCreate(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                 final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleCreate -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The level defaults to 1 when parsing fails, e.g. "12" gives 12 while null or
                // "abc" give 1. The other role reports below repeat this rule.
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // interfaceName only tags the callback; it is not passed to the SDK itself.
                UnlockGame.getInstance().reportRoleCreate(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //进入角色
    public void reportRoleEnter(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleEnter -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // The role level is converted as in reportRoleCreate; all other fields pass
                // through as raw strings, nulls included.
                UnlockGame.getInstance().reportRoleEnter(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //角色升级
    public void reportRoleLevelUp(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                  final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleLevelUp -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // The level sent is whatever the page passes, converted with the same default of
                // 1.
                UnlockGame.getInstance().reportRoleLevelUp(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //完成新手任务
    public void reportRoleCompleteNewbie(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                         final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleCompleteNewbie -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // Like the other role reports, only the level is converted; the outcome returns
                // through the tagged interface callback.
                UnlockGame.getInstance().reportRoleCompleteNewbie(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //完成所有日常任务
    public void reportRoleCompleteAllDailyTask(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                               final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleCompleteAllDailyTask -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // The same conversion and callback wiring apply as in the other role reports.
                UnlockGame.getInstance().reportRoleCompleteAllDailyTask(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //加入公会
    public void reportRoleJoinGameGuild(final String interfaceName, final String gameName, final String serverId, final String serverName,
                                        final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleJoinGameGuild -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // The same conversion and callback wiring apply as in the other role reports.
                UnlockGame.getInstance().reportRoleJoinGameGuild(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    //退出角色
    public void reportRoleQuit(final String interfaceName, final String gameName, final String serverId, final String serverName,
                               final String roleId, final String roleName, final String roleLevel) {
        H5GameLog.showLogD("UnlockGameSDK.reportRoleQuit -> interfaceName:"+interfaceName
                + " gameName:"+gameName
                + " serverId:"+serverId
                + " serverName:"+serverName
                + " roleId:"+roleId
                + " roleName:"+roleName
                + " roleLevel:"+roleLevel);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                int roleLevelInt = 1;
                try {
                    roleLevelInt = Integer.parseInt(roleLevel);
                } catch (Exception ex){}
                // The same conversion and callback wiring apply as in the other role reports.
                UnlockGame.getInstance().reportRoleQuit(mAct, gameName,serverId, serverName,roleId, roleName, roleLevelInt,
                        getSDKCallback(interfaceName));
            }
        });
    }

    public void openLinks(final String pageUrlBase){
        H5GameLog.showLogD("UnlockGameSDK.openLinks -> pageUrlBase:"+pageUrlBase);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Decoding happens on the UI thread; an empty or undecodable value is passed on as
                // "".
                String pagerUrl = decryptBase64(pageUrlBase);
                UnlockGame.getInstance().openLinks(mAct, pagerUrl);
            }
        });
    }

    public void openGooglePlayStore(){
        H5GameLog.showLogD("UnlockGameSDK.openGooglePlayStore");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This takes no arguments from the page and reports no result back to it.
                UnlockGame.getInstance().openGooglePlayStore(mAct);
            }
        });
    }

    public void openFacebookPage(final String facebookUrlBase){
        H5GameLog.showLogD("UnlockGameSDK.openFacebookPage -> facebookUrlBase:"+facebookUrlBase);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This uses the same Base64 handling as openLinks, so invalid input reaches the
                // SDK as "".
                String facebookUrl = decryptBase64(facebookUrlBase);
                UnlockGame.getInstance().openFacebookPage(mAct, facebookUrl);
            }
        });
    }

    public void fiveStarPraiseDialogPopUp(){
        H5GameLog.showLogD("UnlockGameSDK.fiveStarPraiseDialogPopUp");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This is fire-and-forget: no callback is registered, so the page gets no outcome.
                UnlockGame.getInstance().fiveStarPraiseDialogPopUp(mAct);
            }
        });
    }

    public void openCustomerServicePage(){
        H5GameLog.showLogD("UnlockGameSDK.openCustomerServicePage");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // This is fire-and-forget, like the rating dialog above.
                UnlockGame.getInstance().openCustomerServicePage(mAct);
            }
        });
    }

    public void exitGameDialogPopUp(){
        H5GameLog.showLogD("UnlockGameSDK.exitGameDialogPopUp");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The dialog's three outcomes come back through the dedicated exit callback rather
                // than the interface-tagged one.
                UnlockGame.getInstance().exitGameDialogPopUp(mAct, getSDKExitGameCallback());
            }
        });
    }

    /**
     * Each outcome is posted to the UI thread and turned into a call to a matching page function;
     * only onExitGame also ends the app.
     */
    private UnlockGame.ExitGameCallback getSDKExitGameCallback(){
        return new UnlockGame.ExitGameCallback() {
            @Override
            public void onExitGame() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The order is to notify the page, finish the activity, then terminate the
                        // process with status 0.
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceExitGameCallbackOnExitGame()");
                        mAct.finish();
                        System.exit(0);
                    }
                });
            }
            @Override
            public void onReturnGame(final boolean notAsk) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The boolean is concatenated as the literal true or false, so the page
                        // receives a real boolean argument, not a string.
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceExitGameCallbackOnReturnGame("+ notAsk +")");
                    }
                });
            }
            @Override
            public void onCancel() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceExitGameCallbackOnCancel()");
                    }
                });
            }
        };
    }

    //要查询的商品类型，内购：inapp，订阅：subs
    private void getProducts(final String productIDs, final String productType){
        // Only productIDs is logged; productType is not.
        H5GameLog.showLogD("UnlockGameSDK.getProducts -> productIDs:"+productIDs);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The callback is created before the try block so the catch can report through the
                // same channel the SDK would use.
                UnlockGame.Callback<HashMap<String,String>> callback = getSDKGetProductsCallback();
                try {
                    // The pipe must be escaped because split takes a regular expression. "a|b"
                    // gives [a, b]; a trailing empty piece is dropped, so "a|b|" also gives [a,
                    // b]. A null productIDs throws here and is reported through onError.
                    String[] productIDArray = productIDs.split("\\|");
                    H5GameLog.showLogI("UnlockGameSDK.getProducts -> split:"+Arrays.toString(productIDArray));
                    ArrayList<String> productIDList = new ArrayList<>(Arrays.asList(productIDArray));
                    // Any value other than exactly "subs", including null, falls back to "inapp".
                    String proType = "inapp";
                    if ("subs".equals(productType))
                        proType = "subs";
                    UnlockGame.getInstance().getProducts(mAct, productIDList, proType, callback);
                }catch (Exception e){
                    // Failures before the SDK call reach the page with state 0 and the exception
                    // text.
                    callback.onError(new ErrorInfo(0, e.toString()));
                }
            }
        });
    }

    /**
     * Each outcome is posted to the UI thread and calls one of three page functions; success
     * carries the product map as a JSON string.
     */
    private UnlockGame.Callback<HashMap<String,String>> getSDKGetProductsCallback(){
        return new UnlockGame.Callback<HashMap<String,String>>(){
            @Override
            public void onSuccess(final HashMap<String,String> productIDHashMap) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result is turned into an error with state 0, so the
                        // page's success handler always receives at least one entry.
                        if (productIDHashMap == null || productIDHashMap.size() <= 0){
                            ErrorInfo info = new ErrorInfo(0, "productIDHashMap == null || productIDHashMap.size() <= 0");
                            onError(info);
                            return;
                        }
                        // Gson turns the map into a JSON object text, e.g. {"a":"1.99"}; jsString
                        // then escapes its quotes and braces so it fits inside the single-quoted
                        // literal.
                        String productIDMap = new Gson().toJson(productIDHashMap);
                        H5GameLog.showLogD("UnlockGameSDK.getProducts onSuccess -> productIDHashMap:"+productIDMap);
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetProductsCallbackOnSuccess('" + jsString(productIDMap) + "')");
                    }
                });
            }
            @Override
            public void onError(final ErrorInfo errorInfo) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // State is inserted as a bare number and the message as an escaped string
                        // literal.
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetProductsCallbackOnError("+errorInfo.getState()+",'"+jsString(errorInfo.getMsg())+"')");
                    }
                });
            }
            @Override
            public void onCancel() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetProductsCallbackOnCancel()");
                    }
                });
            }
        };
    }

    private void advertReady(){
        H5GameLog.showLogD("UnlockGameSDK.advertReady ");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // A fresh listener is created on each call; its four events are forwarded to the
                // page as they arrive.
                UnlockGame.getInstance().advertReady(mAct, getAdsListener());
            }
        });
    }

    /**
     * Each ad event is posted to the UI thread and mapped to its own page function, with boolean
     * flags inserted as true or false literals.
     */
    private UnlockGame.AdsListener getAdsListener(){
        return new UnlockGame.AdsListener() {
            @Override
            public void onAdsStart() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetAdsListenerOnAdsStart()");
                    }
                });
            }
            @Override
            public void onAdsReady(final boolean isReady) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetAdsListenerOnAdsReady("+isReady+")");
                    }
                });

            }
            @Override
            public void onAdsFinish(final boolean isFinish) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetAdsListenerOnAdsFinish("+isFinish+")");
                    }
                });

            }
            @Override
            public void onAdsError() {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceGetAdsListenerOnAdsError()");
                    }
                });
            }
        };
    }

    private void advertShow(){
        H5GameLog.showLogD("UnlockGameSDK.advertShow ");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // No listener is passed here; this call itself reports nothing back to the page.
                UnlockGame.getInstance().advertShow(mAct);
            }
        });
    }

    /**
     * interfaceName is echoed back as the first argument so the page can match each response to
     * its request. These methods call loadUrl directly without post, so they run on whatever
     * thread the SDK invokes them from.
     */
    private UnlockGame.Callback<String> getSDKCallback(final String interfaceName){
        return new UnlockGame.Callback<String>() {
            @Override
            public void onSuccess(final String data) {
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceCallbackOnSuccess('"+jsString(interfaceName)+"','"+jsString(data)+"')");
            }
            @Override
            public void onError(final ErrorInfo errorInfo) {
                // The failure call carries the tag, the numeric state, then the escaped message,
                // in that order.
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceCallbackOnFail('"+jsString(interfaceName)+"',"+errorInfo.getState()+",'"+jsString(errorInfo.getMsg())+"')");
            }
            @Override
            public void onCancel() {
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InterfaceCallbackOnCancel('"+jsString(interfaceName)+"')");
            }
        };
    }

    /**
     * Decodes standard Base64 text into a UTF-8 string, e.g. "aGk=" gives "hi". Null or empty
     * input, input that fails to decode and input that decodes to zero bytes all give "", so
     * callers never receive null.
     */
    private String decryptBase64(String encode) {
        if (TextUtils.isEmpty(encode))
            return "";
        try {
            byte[] bytes = Base64.decode(encode, Base64.DEFAULT);
            if (bytes != null && bytes.length > 0) {
                return new String(bytes, "utf-8");
            }

        } catch (Exception e) {
            // A decode failure is only printed; control falls through to return "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each message goes both to the native log and to the page's H5GameLog function. Because
     * loadUrl is called directly, the caller must already be on the UI thread, as
     * shouldOverrideUrlLoading's callers are.
     */
    private void consoleLog(final String msg){
        H5GameLog.showLogD(msg);
        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "H5GameLog('"+jsString(msg)+"')");
    }

    private static String jsString(String value) {
        // String.valueOf turns null into the text "null", so a missing interfaceName or message
        // still produces a valid literal.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ':' || c == ',') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    //检测链接
    private boolean checkLink(String url) {
        if (TextUtils.isEmpty(url)){
            return false;
        }else if (url.indexOf("https://") == 0 || url.indexOf("http://") == 0){
            return true;
        }else{
            return false;
        }
    }

}
