package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.ads.UnityAds;
import com.welnemex.sdk.core.data.info.SdkUserInfo;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import sdkserver.SdkServer;

/** The page's bridge commands, each run as the page sends it. */
public class BridgeJobsTest extends AppTestBase {
    /**
     * Shared role query parameters; reports must carry role_id r1 and role_level 6 from here.
     */
    static final String ROLE = "gameName=G&serverId=s1&serverName=S1&roleId=r1&roleName=Ro&roleLevel=6";

    /** Guest login as a user does it: agree to the terms, play now, then "Later" on the binding offer. */
    static AppRun loggedIn() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        assertTrue(app.press("view_serviceterm_agree_iv") && app.press("layout_login_playnow_iv"));
        // Advances the main looper clock 4 seconds so delayed posts after "play now" run, then
        // settle waits for the requests they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        app.settle();
        assertTrue(app.press("layout_selectbinding_continue_bt"));
        return app;
    }

    /**
     * Returns "" when no javascript call was recorded, so startsWith asserts fail with a message
     * instead of an exception.
     */
    static String last(AppRun app) {
        List<String> js = app.js();
        return js.isEmpty() ? "" : js.get(js.size() - 1);
    }

    /** The last page (not javascript:) loaded into a WebView. */
    static String pageUrl() {
        // Each match overwrites the last, so the result is the newest page load, or null if there
        // is none.
        String url = null;
        for (String u : RecordingWebView.LOADED) if (!u.startsWith("javascript:")) url = u;
        return url;
    }

    /**
     * Keeps the newest call on the route, since a route may be called many times in one test; null
     * if never called.
     */
    static SdkServer.Call lastCall(String route) {
        SdkServer.Call found = null;
        for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals(route)) found = c;
        return found;
    }

    /**
     * Encodes without line breaks, because the bridge reads these arguments from one URL
     * parameter.
     */
    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void reportServerEnterReachesServer() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://reportServerEnter?interfaceName=se&gameName=G&serverId=s1&serverName=S1&serverTime=1");
        assertTrue(last(app), last(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('se',"));
        SdkServer.Call call = lastCall("role.report");
        assertTrue(call.signOk());
        // Entering a server is reported as event "select" with its server_id.
        assertEquals("select s1", call.params().get("event") + " " + call.params().get("server_id"));
    }

    @Test
    public void roleReportsReachServer() {
        AppRun app = loggedIn();
        // Each pair maps a command suffix to the event name the server must receive; seven
        // commands run in turn.
        String[][] commands = {{"Create", "create"}, {"Enter", "enter"}, {"LevelUp", "levelup"},
                {"CompleteNewbie", "completenewbie"}, {"CompleteAllDailyTask", "completealldaily"},
                {"JoinGameGuild", "joingameguild"}, {"Quit", "quit"}};
        for (String[] c : commands) {
            // The interfaceName is the suffix, so each success callback can be matched to its
            // command.
            app.bridge("unlockgamesdk://reportRole" + c[0] + "?interfaceName=" + c[0] + "&" + ROLE);
            assertTrue(last(app), last(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('" + c[0] + "',"));
            SdkServer.Call call = lastCall("role.report");
            assertTrue(call.signOk());
            // For Create the expected text is "create r1 6".
            assertEquals(c[1] + " r1 6", call.params().get("event") + " " + call.params().get("role_id") + " " + call.params().get("role_level"));
        }
    }

    @Test
    public void guestLoginAnswersServerToken() {
        AppRun app = loggedIn();
        String token = SdkUserInfo.getInstance().getUserToken();
        // A server token of exactly 32 lowercase hex digits.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','" + token + "')", last(app));
        assertTrue(lastCall("user.thirdLogin").signOk());
        // Login must leave the page fully opaque.
        assertEquals(1.0f, app.page().getAlpha(), 0f);
    }

    @Test
    public void payInAppOrdersThenStoreCancels() {
        AppRun app = loggedIn();
        app.bridge("unlockgamesdk://payInApp?interfaceName=p&amount=0.99&currencyCode=USD&" + ROLE
                + "&goodsId=g1&goodsName=Gold&goodsDesc=d&productId=gold_60&productName=Gold&cpTradeSn=cp1&extData=x");
        // The productId is sent to the server as third_goods_id.
        assertEquals("gold_60", lastCall("pay.product.getProductInfo").params().get("third_goods_id"));
        assertTrue(lastCall("pay.order").signOk());
        // The order is made, then the store cancels, so the page gets OnCancel for 'p'.
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnCancel('p')", last(app));
    }

    @Test
    public void getProductsAnswersStoreProducts() {
        AppRun app = new AppRun();
        // Product IDs are separated by "|"; both must appear in the callback.
        app.bridge("unlockgamesdk://getProducts?productIDs=gold_60|gold_300&productType=inapp");
        assertTrue(last(app), last(app).startsWith("javascript:UnlockGameSDKInterfaceGetProductsCallbackOnSuccess(")
                && last(app).contains("gold_60") && last(app).contains("gold_300"));
        // An empty ID list is answered with the error callback with code 0.
        app.bridge("unlockgamesdk://getProducts?productIDs=&productType=inapp");
        assertTrue(last(app), last(app).startsWith("javascript:UnlockGameSDKInterfaceGetProductsCallbackOnError(0,"));
    }

    @Test
    public void openPagesStartViews() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://openLinks?pageUrlBase=" + b64("https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.bridge("unlockgamesdk://openGooglePlayStore");
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        // The store intent carries the app's Play Store URL and targets the com.android.vending
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.evtalix.connector com.android.vending",
                store.getDataString() + " " + store.getPackage());
        app.bridge("unlockgamesdk://openFacebookPage?facebookUrlBase=" + b64("https://www.facebook.com/ug"));
        assertEquals("https://www.facebook.com/ug", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fiveStarPromptLaunchesReview() {
        AppRun app = new AppRun();
        // Compares the review launch count before and after, so earlier launches do not matter.
        int launched = ReviewManagerFactory.getTestLaunchCount();
        app.bridge("unlockgamesdk://fiveStarPraiseDialogPopUp");
        assertTrue(app.press("Rate now"));
        assertEquals(launched + 1, ReviewManagerFactory.getTestLaunchCount());
    }

    @Test
    public void customerServiceOpensItsPage() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://openCustomerServicePage");
        assertEquals("WebDialog", AppRun.topDialog().getClass().getSimpleName());
        // The customer service page loads from the server's base URL with ct=customer and
        // ac=index.
        assertTrue(RecordingWebView.LOADED.toString(), RecordingWebView.LOADED.stream().anyMatch(u -> u.startsWith("http://127.0.0.1:18080/?ct=customer&ac=index")));
    }

    /** The exit button ends the process (finish, System.exit), so it is left to the start command. */
    @Test
    public void exitDialogReturnsOrCancels() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://exitGameDialogPopUp");
        app.press("layout_exitgame_return_game_tv");
        assertEquals("javascript:UnlockGameSDKInterfaceExitGameCallbackOnReturnGame(true)", last(app));
        app.bridge("unlockgamesdk://exitGameDialogPopUp");
        // Back on the dialog itself counts as cancel, not as a return to the game.
        AppRun.topDialog().onBackPressed();
        app.settle();
        assertEquals("javascript:UnlockGameSDKInterfaceExitGameCallbackOnCancel()", last(app));
    }

    @Test
    public void advertReadyThenShow() {
        AppRun app = loggedIn();
        try {
            app.bridge("unlockgamesdk://advertReady");
            // Before ads are ready, advertReady answers false.
            assertEquals("javascript:UnlockGameSDKInterfaceGetAdsListenerOnAdsReady(false)", last(app));
            UnityAds.setTestReady(true);
            // The first advertShow after readiness only reports ready as true; only the second
            // show starts the ad.
            app.bridge("unlockgamesdk://advertShow");
            assertEquals("javascript:UnlockGameSDKInterfaceGetAdsListenerOnAdsReady(true)", last(app));
            int before = app.js().size();
            app.bridge("unlockgamesdk://advertShow");
            // The second show sends exactly two calls: ad start, then ad finish with true.
            assertEquals("[javascript:UnlockGameSDKInterfaceGetAdsListenerOnAdsStart(), javascript:UnlockGameSDKInterfaceGetAdsListenerOnAdsFinish(true)]",
                    app.js().subList(before, app.js().size()).toString());
        } finally {
            UnityAds.resetTestState();
        }
    }

    @Test
    public void alphaCommandsHideAndShowPage() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://recoveryWebViewAlpha");
        assertEquals("1.0 1.0", app.page().getAlpha() + " " + app.activity.bvF.getAlpha());
        app.bridge("unlockgamesdk://transparentWebViewAlpha");
        // Transparent means alpha 0.01 on both the page and its container bvF.
        assertEquals("0.01 0.01", app.page().getAlpha() + " " + app.activity.bvF.getAlpha());
        app.bridge("unlockgamesdk://recoveryWebViewAlpha");
        app.bridge("unlockgamesdk://transparentWebViewAlphaCallback");
        // The callback variant sets the same alpha and also tells the page the change is complete.
        assertEquals("0.01 0.01", app.page().getAlpha() + " " + app.activity.bvF.getAlpha());
        assertTrue(app.js().contains("javascript:UnlockGameSDKTransparentWebViewAlphaComplete()"));
    }

    @Test
    public void replaceMainUrlLoadsNewPage() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://replaceMainUrl?newMainUrlBase64=" + b64("http://127.0.0.1:18080/game/index.html?v=2"));
        assertEquals("http://127.0.0.1:18080/game/index.html?v=2", pageUrl());
    }

    /** What the dispatch rests on: scheme and command checks, the unknown command, the Base64 decode. */
    @Test
    public void bridgeBranches() {
        AppRun app = new AppRun();
        // An upper-case scheme, another scheme and an empty command are not taken, so each URL is
        // loaded as a page.
        for (String url : new String[]{"UnlockGameSDK://login", "https://example.com/", "unlockgamesdk://"}) {
            app.bridge(url);
            assertEquals("left to the WebView", url, pageUrl());
        }
        assertNull(AppRun.topDialog());
        // An unknown command is neither loaded (the last page is still the empty-command URL) nor
        // answered with a callback; the page only gets a log line.
        app.bridge("unlockgamesdk://noSuchCommand");
        assertEquals("unlockgamesdk://", pageUrl());
        assertEquals("javascript:UnlockGameSDKH5GameLog('\\u0021\\u0021\\u0021 The call interface failed. Please check\\u0021')", last(app));
        // An undecodable or empty pageUrlBase must start no activity.
        for (String bad : new String[]{"a", ""}) {
            app.bridge("unlockgamesdk://openLinks?pageUrlBase=" + bad);
            assertNull("a bad link opens nothing", shadowOf(app.activity).getNextStartedActivity());
        }
        assertFalse(app.js().toString().contains("InterfaceCallback"));
        app.bridge("unlockgamesdk://replaceMainUrl");
        assertEquals("javascript:UnlockGameSDKH5GameLog('replaceMainUrl checkLink failed')", last(app));
        // An unknown currency code fails the payment with code 0.
        app.bridge("unlockgamesdk://payInApp?interfaceName=p&amount=1&currencyCode=XX");
        assertTrue(last(app), last(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnFail('p',0,"));
    }

    @Test
    public void cloudLoginWithoutTokenFails() {
        // Set before the app starts so it runs in cloud mode from the beginning.
        CloudGameLoginHandler.setTestRunningInCloud(true);
        try {
            AppRun app = new AppRun();
            app.bridge("unlockgamesdk://login?interfaceName=a");
            // In the cloud without a token, login fails at once with code -1005 as the page's
            // first javascript call.
            assertTrue(app.js().toString(), app.js().get(0).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnFail('a',-1005,"));
        } finally {
            CloudGameLoginHandler.setTestRunningInCloud(false);
        }
    }
}
