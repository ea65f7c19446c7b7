/*
 * Drives Core's public SDK calls through AppRun against the SdkServer test server, which every
 * test in the JVM shares, and checks what each call prints, which server routes it hits and with
 * what parameters, which dialog views show, what is logged and which pages load. Each test starts
 * from the server call count saved in mark, so calls, count and lastCall only see requests made
 * since then. reset then clears server and billing test state, re-reads unconsumed purchases and
 * drops the two Core callbacks a test may set. The token-refresh test changes private static
 * fields by reflection and restores them in a finally block.
 */
package com.welnemex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.RecordingWebView;
import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.google.billing.MissedOrderRemedialer;
import com.welnemex.sdk.core.util.ProtectionUtil;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;
import com.welnemex.sdk.frame.util.PhotoTool;
import com.welnemex.sdk.frame.util.QRCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Core's public calls that a game makes and this app does not, on the running app's Core. */
public class CoreCallsTest extends AppTestBase {

    /** What a callback heard: "ok <value>", "cancel" or "error <state>". */
    static class Got<T> implements ISDK.Callback<T> {
        /**
         * Entries are appended in callback order, so the last entry is the latest outcome.
         */
        final List<String> said = new ArrayList<>();
        @Override public void onSuccess(T t) { said.add("ok " + t); }
        @Override public void onCancel() { said.add("cancel"); }
        /**
         * Only the error's state is kept, so assertions cannot see the error message.
         */
        @Override public void onError(ErrorInfo e) { said.add("error " + e.getState()); }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a callback that never fired fails the
     * test instead of passing.
     */
    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** The stand-in's calls before this test began; it serves every test of the JVM. */
    static int from;

    static List<SdkServer.Call> calls() {
        List<SdkServer.Call> all = AppRun.server().calls();
        // Entries before index from belong to earlier tests; e.g. with from = 40 and 43 recorded
        // calls, only the last three are returned.
        return all.subList(from, all.size());
    }

    /** How many requests to the route the stand-in has had in this test. */
    static int count(String route) {
        int n = 0;
        // Exact route match, e.g. routes [user.appGuest, pay.order, user.appGuest] give 2 for
        // "user.appGuest".
        for (SdkServer.Call c : calls()) if (c.route().equals(route)) n++;
        return n;
    }

    static Map<String, String> lastCall(String route) {
        Map<String, String> found = null;
        // Each match overwrites found, so the latest request's params win; null when the route was
        // never hit, which makes a chained get throw NullPointerException.
        for (SdkServer.Call c : calls()) if (c.route().equals(route)) found = c.params();
        return found;
    }

    static View view(AppRun app, String name) {
        // Searches only the topmost dialog's window, so a dialog must be open when this is called.
        return app.findByName(AppRun.topDialog().getWindow().getDecorView(), name);
    }

    static String text(AppRun app, String name) {
        // Casts to TextView, so naming a view of another type throws ClassCastException.
        return ((TextView) view(app, name)).getText().toString();
    }

    static boolean logged(String tag, String part) {
        // Substring match over every message logged under the tag, so any matching line counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(part)) return true;
        return false;
    }

    static String lastLoaded() {
        // Latest URL recorded by RecordingWebView; throws if no page has loaded.
        return RecordingWebView.LOADED.get(RecordingWebView.LOADED.size() - 1);
    }

    static String[] order(String productId) {
        // Fifteen order fields laid out like the OrderInfo arguments in the promo test: productId
        // at index 11 and the CP trade serial "sn1" at index 13.
        return new String[]{"9.99", "USD", "Game", "s1", "S1", "r1", "R1", "3", "cp1", "VIP", "desc", productId, "VIP", "sn1", "ext"};
    }

    @Before
    public void mark() {
        // Runs before each test, so from points just past every request made so far.
        from = AppRun.server().calls().size();
    }

    @After
    public void reset() throws Exception {
        // Clears per-test state on the server and billing side before the next test's mark.
        AppRun.server().resetTestState();
        BillingClient.resetTestState();
        // Re-reads unconsumed purchases after the billing reset, so the remedialer's list follows
        // the cleared billing state rather than a purchase made in this test.
        MissedOrderRemedialer.getInstance().queryUnconsumedPurchases(org.robolectric.RuntimeEnvironment.getApplication());
        // Core is one instance for the whole run, so callbacks a test installs are removed here or
        // they would fire in later tests.
        AppRun.core().setSubmitCpTradeSnFlow(null);
        AppRun.core().setFacePaintingCallback(null);
    }

    @Test
    public void unusedActivityHooksOnlyLogAndLeaveTheEvent() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        // False from these hooks leaves the event unconsumed, as in the Activity callbacks they
        // mirror.
        assertFalse(core.onCreateOptionsMenu(app.activity, null));
        assertFalse(core.onKeyUp(app.activity, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(core.onOptionsItemSelected(app.activity, null));
        core.onWindowAttributesChanged(app.activity, app.activity.getWindow().getAttributes());
        // onWindowAttributesChanged returns nothing, so the log line naming the activity class is
        // its only checked effect.
        assertTrue(logged("CoreInterface", "onWindowAttributesChanged -> act = " + GameActivity.class.getName()));
    }

    @Test
    public void loginWithATypeQuickLoginAndAppGuestLogin() throws Exception {
        AppRun app = new AppRun();
        app.core("appGuestLogin");
        app.core("quickLogin", "guest");
        app.core("login", "facebook");
        // appGuestLogin uses its own route; the single user.thirdLogin comes from quickLogin
        // guest, since the cancelled Facebook sign-in never reaches the server.
        assertEquals(1, count("user.appGuest"));
        assertEquals(1, count("user.thirdLogin"));
        assertTrue(app.printed.get(0).startsWith("appGuestLogin onSuccess "));
        assertTrue(app.printed.get(1).startsWith("quickLogin onSuccess "));
        // the Facebook stand-in cancels its sign-in; the login client answers that as an error
        assertEquals("login onError -1003 User cancels Facebook login", app.printed.get(2));
        // a guest session is stored, yet "account" opens the account page rather than logging in again
        app.core("login", "account");
        // isShown needs the view and all its parents visible, so a hidden leftover view cannot
        // pass.
        assertTrue(view(app, "layout_login_login_btn").isShown());
    }

    @Test
    public void guestBindingAndClearingTheAppGuest() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        app.core("guestBindingPopUp");
        // Continue on the binding choice closes it without binding, which reaches the game as
        // onCancel.
        assertTrue(app.press("layout_selectbinding_continue_bt"));
        assertEquals("guestBindingPopUp onCancel", last(app.printed));

        app.core("appGuestLogin");
        // The app-guest user id before clearing, compared with the id issued after the clear.
        String first = SdkUserInfo.getInstance().getUserId();
        app.core("askClearAppGuestInfoPopUp");
        // Confirming the tips dialog clears the stored app guest, and the callback gets true.
        assertTrue(app.press("layout_tips_positive_btn"));
        assertEquals("askClearAppGuestInfoPopUp onSuccess true", last(app.printed));
        app.core("appGuestLogin");
        String second = SdkUserInfo.getInstance().getUserId();
        assertNotEquals(first, second);
        // clearAppGuestInfo clears without a dialog and returns its result directly, so the next
        // login again gets a new id.
        assertEquals(true, app.core("clearAppGuestInfo"));
        app.core("appGuestLogin");
        assertNotEquals(second, SdkUserInfo.getInstance().getUserId());
    }

    /** The shared pictures on the "media" authority, as MediaStore keeps them: names, files and ids. */
    public static class Pictures extends ContentProvider {
        /**
         * Display names in insertion order; the row id of a name is its position plus one.
         */
        final List<String> names = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            // First insert gets id 1, the second id 2, and so on.
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Treats the first selection argument as the display name; an unknown name gives an
            // empty cursor, which reads as no saved picture.
            if (names.contains(args[0])) cursor.addRow(new Object[]{names.indexOf(args[0]) + 1});
            return cursor;
        }

        @Override public int delete(Uri uri, String where, String[] args) {
            int at = names.indexOf(args[0]);
            if (at < 0) return 0;
            // Nulls the slot instead of removing it, so later names keep their ids.
            names.set(at, null);
            return 1;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each id maps to its own cache file, e.g. id 1 to picture1; a write mode such as "w"
            // creates it.
            File file = new File(getContext().getCacheDir(), "picture" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void guestUidComesBackFromTheSavedPictureAfterAReinstall() throws Exception {
        // Registers the provider under the MediaStore authority so media URIs used by the SDK and
        // PhotoTool resolve to it.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        // the picture an earlier install saved: its uid's QR code in the middle half, as saveUidToLocal draws it
        Bitmap qr = QRCodeUtil.createQRCodeBitmap(new ProtectionUtil().encrypt_base64("ug.earlier" + "abcdef"), 150, 150);
        // Reads the QR pixels row by row with a stride of 150, the bitmap's width.
        int[] pixels = new int[150 * 150];
        qr.getPixels(pixels, 0, 150, 0, 0, 150, 150);
        Bitmap picture = Bitmap.createBitmap(150, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // Writes the 150 by 150 QR into rows 75 to 224 of the white 150 by 300 picture, leaving 75
        // white rows above and below.
        picture.setPixels(pixels, 0, 150, 0, 75, 150, 150);
        // Saved under the MD5 of a fixed key plus .png, the name the SDK looks the picture up by.
        PhotoTool.saveMidea(org.robolectric.RuntimeEnvironment.getApplication(), picture,
                Encryption.encodeMD5("sdk_local_uid_bitmap") + ".png");

        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        // The guest login sends the uid read back from the picture, not a fresh one.
        assertEquals("ug.earlier", lastCall("user.thirdLogin").get("open_id"));
    }

    /** Token refreshes tried so far in this test, by the refresh loop's log. */
    static int refreshTries() {
        int n = 0;
        // Counts only the refresh loop's result lines, one per attempt.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BlackLog")) if (item.msg.startsWith("refreshTokens -> LoginControl.result:")) n++;
        return n;
    }

    @Test
    public void aFailedTokenRefreshIsTriedAgainFiveMinutesLater() throws Exception {
        // Private statics reached by reflection; setAccessible below lifts the access check so
        // they can be read, set and called.
        java.lang.reflect.Field host = IConfig.class.getDeclaredField("apiHost");
        java.lang.reflect.Field created = LoginControl.class.getDeclaredField("createTime");
        java.lang.reflect.Field loop = LoginControl.class.getDeclaredField("refreshThread");
        java.lang.reflect.Method start = LoginControl.class.getDeclaredMethod("startTokenRefresh", Context.class, long.class);
        host.setAccessible(true);
        created.setAccessible(true);
        loop.setAccessible(true);
        start.setAccessible(true);
        AppRun app = new AppRun();
        // Kept so the finally block can put the real API host back.
        String api = (String) host.get(null);
        // an earlier test's session loop ends, as at logout
        created.set(null, 0L);
        // The running refresh thread, if any; it is interrupted and joined for up to 5 s so it
        // cannot add its own attempts to the count.
        Thread earlier = (Thread) loop.get(null);
        if (earlier != null) {
            earlier.interrupt();
            earlier.join(5000);
        }
        // A loopback port nothing is expected to listen on, so each refresh request fails.
        host.set(null, "http://127.0.0.1:1/");
        try {
            // a session begun more than an hour ago, with the network down
            start.invoke(null, app.activity, 1L);
            app.settle();
            assertEquals(1, refreshTries());
            // Advances the main looper clock by five minutes, the retry delay, which runs the
            // scheduled second attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StorageConfig.DURATION_5_MIN));
            app.settle();
            assertEquals(2, refreshTries());
        } finally {
            // Zero createTime stops the loop started here, as it stopped the earlier one.
            created.set(null, 0L);
            host.set(null, api);
        }
    }

    @Test
    public void accountTakeOver() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        app.core("appUserCenterPopUp");
        // Opening the user center asks the server once for the guest's connection state.
        assertEquals(1, count("user.thirdConnectGuestState"));
        assertTrue(app.press("layout_user_takeovercenter_connect_ll"));
        // the take-over screens offer the login types the game has switched on (Facebook, Google)
        assertTrue(view(app, "layout_user_takeoverouter_facebook_iv").isShown());
        assertTrue(view(app, "layout_user_takeoverouter_google_iv").isShown());
        assertFalse(view(app, "layout_user_takeoverouter_twitter_iv").isShown());
        AppRun.topDialog().dismiss();
        app.core("importTakeOverCenterPopUp");
        assertTrue(view(app, "layout_user_takeoverouter_google_iv").isShown());
        AppRun.topDialog().dismiss();

        app.core("importTakeOver", "google");
        // The Google sign-in is started for a result with request code 9001; cancelling it answers
        // the game with status 12501.
        ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadowOf(app.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        app.settle();
        assertEquals("importTakeOver onError 12501 12501: sign in cancelled by the user", last(app.printed));

        Got<Object> state = new Got<>();
        // Only the ok prefix is checked, so any success value passes; the whole list goes into the
        // failure message.
        AppRun.core().getTakeOverClient(app.activity).getConnectionState((ISDK.Callback) state);
        app.settle();
        assertTrue(state.said.toString(), last(state.said).startsWith("ok "));
    }

    @Test
    public void sessionAndInfoGetters() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        app.core("quickLogin", "guest");
        // The token the getter returns equals the one quickLogin reported.
        assertEquals(last(app.printed), "quickLogin onSuccess " + core.getLatestLoginToken(app.activity));
        app.core("reportServerEnter", "Game", "s1", "S1", "2021-01-01");
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "29");
        // Level 29 fails the VIP compliance check and 30 passes, so the threshold lies between
        // them.
        assertFalse(core.getCurrentRoleVipLevelCompliance());
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "30");
        assertTrue(core.getCurrentRoleVipLevelCompliance());

        // Jump extras on a new intent to the game activity feed getAppLaunchDataInfo.
        app.controller.newIntent(new Intent().putExtra("jump_type", "link").putExtra("jump_value", "http://127.0.0.1/x"));
        assertEquals("http://127.0.0.1/x", core.getAppLaunchDataInfo(app.activity).getJumpValue());

        String link = core.getGameInviteShareLink(app.activity, "s1", "S1", "r1", "R1", "30", "abc");
        // The link ends with the user and role fields, e.g. role_level=30 and invite_code=abc; an
        // empty invite code yields an empty string rather than a link.
        assertTrue(link, link.endsWith("&user_id=" + SdkUserInfo.getInstance().getUserId()
                + "&server_id=s1&role_id=r1&role_name=R1&role_level=30&invite_code=abc"));
        assertEquals("", core.getGameInviteShareLink(app.activity, "s1", "S1", "r1", "R1", "30", ""));
    }

    @Test
    public void subscriptions() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        // an SDK order is made, then the Play sheet is closed unpaid
        app.core("paySubs", order("sub_vip_month"));
        // One subscription order request is made before the Play sheet is cancelled.
        assertEquals(1, count("pay.subOrder"));
        assertEquals("paySubs onCancel", last(app.printed));
        // Waits just over two seconds between payment calls.
        Thread.sleep(2100);
        app.core("paySubs", order("gold_60"));
        // gold_60 lacks the sub_ prefix, so paySubs sends neither route and the total stays 1.
        assertEquals("only sub_ products", 1, count("pay.subOrder") + count("pay.order"));
        Thread.sleep(2100);
        List<String> change = new ArrayList<>(List.of(order("sub_vip_month")));
        // Inserts the replaced product at index 13, after the product name at 12, making sixteen
        // fields for paySubsChange.
        change.add(13, "sub_old_month");
        app.core("paySubsChange", change.toArray(new String[0]));
        assertEquals(2, count("pay.subOrder"));
        assertEquals("paySubsChange onCancel", last(app.printed));
        Thread.sleep(2100);
        app.core("paySubsPriceChange", order("sub_vip_month"));
        assertEquals("paySubsPriceChange onCancel", last(app.printed));

        assertEquals(true, app.core("jumpGooglePlaySubsPage", "sub_vip_month"));
        // The subscription page link names the product and this app's package.
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString()
                .contains("subscriptions?sku=sub_vip_month&package=" + app.activity.getPackageName()));
        app.core("subsServiceTermPopUp");
        assertTrue(lastLoaded(), lastLoaded().contains("ac=subterms"));
    }

    @Test
    public void inAppProductQueryAndPromoRedeemedThroughTheGamesOrderListener() throws Exception {
        // a promo code redeemed in the Play Store: an owned purchase with no Play order id and no SDK order
        Activity store = Robolectric.setupActivity(Activity.class);
        // A separate activity and billing client make the owned purchase before the app starts.
        BillingClient client = BillingClient.newBuilder(store).enablePendingPurchases().setListener((r, l) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) { }
            @Override public void onBillingServiceDisconnected() { }
        });
        // Idles the main looper so the connection setup completes before the purchase.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The purchase gets no order id and the token promo-token.
        BillingClient.setTestPurchase(null, "promo-token");
        client.launchBillingFlow(store, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"gold_300\",\"type\":\"inapp\"}")).build());

        AppRun app = new AppRun();
        // Product ids are joined with |; the result lists the in-app gold_60 but not the
        // subscription.
        app.core("getProducts", "gold_60|sub_vip_month");
        assertTrue(last(app.printed).startsWith("getProducts onSuccess {gold_60="));
        assertFalse(last(app.printed).contains("sub_vip_month"));

        app.core("quickLogin", "guest");
        // the SDK lists unconsumed purchases at start-up (3 s later when its billing client is still up)
        for (int i = 0; i < 60 && (MissedOrderRemedialer.getInstance().getPurchases() == null
                || MissedOrderRemedialer.getInstance().getPurchases().isEmpty()); i++) Thread.sleep(100);
        // Core asks this flow for the game's order data for the unmatched product id; its CP trade
        // serial promo-sn is what the pay.order request must carry.
        AppRun.core().setSubmitCpTradeSnFlow(productId -> new OrderInfo("4.99", "USD", "Game", "s1", "S1", "r1", "R1", "3",
                "cp9", "Gold", "desc", productId, "300 Gold", "promo-sn", "ext"));
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "3");
        // Entering a role shows the tips dialog about the purchase; confirming starts the order.
        assertTrue(app.press("layout_tips_positive_btn"));
        // Gives background work time, then settles the looper before reading the request.
        Thread.sleep(300);
        app.settle();
        assertEquals("promo-sn", lastCall("pay.order").get("cp_trade_sn"));
    }

    @Test
    public void serverSelectReportClearsTheRole() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "3");
        app.core("reportServerSelect", "Game", "s2", "S2", "2021-01-01");
        // role.report carries the select event and the new server but no role id, because
        // selecting a server clears the role entered before.
        Map<String, String> report = lastCall("role.report");
        assertEquals("select", report.get("event"));
        assertEquals("s2", report.get("server_id"));
        assertEquals("2021-01-01", report.get("open_server_time"));
        assertFalse(report.containsKey("role_id"));
        assertTrue(last(app.printed).startsWith("reportServerSelect onSuccess {\"state\":1"));
    }

    @Test
    public void directPopUps() throws Exception {
        SdkServer server = AppRun.server();
        // A page served by the test server, used below as every link and image URL.
        String page = server.baseUrl() + "game/index.html";
        // Set before AppRun is created; each route answers with the listed fields.
        server.setPolicy("config.notice", "bulletins", List.of(Map.of("title", "News", "url", page, "type", 1)));
        server.setPolicy("config.face_painting", "face_paintings", List.of(Map.of("image_id", "7", "image_url", page,
                "jump_image_url", page, "jump_type", "game", "jump_page", "shop")));
        server.setPolicy("floatball.getInfo", "red_bag_state", 1, "red_bag_url", page);
        server.setPolicy("gam.getConfig", "like_event_list", List.of(Map.of("event_id", "1", "event_task", "Like us")));
        AppRun app = new AppRun();
        // The app asked for the float-ball info before the red-packet setting was made.
        FloatBallControl.init(app.activity.getApplication());
        app.settle();
        app.core("gamDialogPopUp");
        // Before login the like-event dialog finds no usable data and only shows this toast.
        assertEquals(app.activity.getString(com.welnemex.sdk.R.string.vsdk_gam_abnormal_interface_data), ShadowToast.getTextOfLatestToast());
        app.core("quickLogin", "guest");
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "3");

        assertEquals(true, app.core("bulletinDialogPopUp"));
        assertEquals("News", text(app, "layout_bulletin_item_title_tv"));
        AppRun.topDialog().dismiss();
        // Returns false: no event bulletin dialog opens with this policy.
        assertEquals(false, app.core("bulletinEventDialogPopup"));

        Got<String> gamePage = new Got<>();
        AppRun.core().setFacePaintingCallback(gamePage);
        assertEquals(true, app.core("facePaintingDialogPopup"));
        // Tapping the jump image passes jump_page to the game's callback.
        view(app, "layout_face_jump_iv").performClick();
        assertEquals(List.of("ok shop"), gamePage.said);

        app.core("openReaPacketEvent");
        assertNotNull(view(app, "layout_reapacket_close"));
        // The red-packet page is red_bag_url with a query string added.
        assertTrue(lastLoaded().startsWith(page + "?"));
        AppRun.topDialog().dismiss();
        app.core("gamDialogPopUp");
        assertEquals("Like us", text(app, "layout_gam_item_event_task_tv"));
    }

    @Test
    public void webPages() throws Exception {
        AppRun app = new AppRun();
        String page = AppRun.server().baseUrl() + "game/index.html";
        // Opens the page unchanged in an in-app web dialog with a close button.
        app.core("openLinksInApp", page);
        assertEquals(page, lastLoaded());
        assertNotNull(view(app, "layout_event_close"));
        AppRun.topDialog().dismiss();
        app.core("openPageFullScreen", page);
        assertEquals(page, lastLoaded());
        // Full screen means the dialog window spans the whole width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, AppRun.topDialog().getWindow().getAttributes().width);
        AppRun.topDialog().dismiss();
        app.core("userServiceTermPopUp");
        assertTrue(lastLoaded(), lastLoaded().contains("ac=terms"));
        AppRun.topDialog().dismiss();

        // the game's more-games and fan-page settings open their pages in a browser (no Facebook app installed)
        assertEquals(true, app.core("openMoreGame"));
        // Both settings point at test server pages and open through VIEW intents; each call
        // returns true.
        assertEquals(AppRun.server().baseUrl() + "game/more.html", shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertEquals(true, app.core("fbLikeFanPage"));
        assertEquals(AppRun.server().baseUrl() + "game/fanpage.html", shadowOf(app.activity).getNextStartedActivity().getDataString());
        // the Naver lounge library opens its home
        app.core("openNaverHome");
        // The lounge home opens as a VIEW intent whose data mentions lounge.
        Intent lounge = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lounge.getAction());
        assertTrue(lounge.getDataString(), lounge.getDataString().contains("lounge"));
        app.core("openInAppGooglePlayReviews");
        // The in-app review flow's completion is only visible in the log.
        assertTrue(logged("BlackLog", "launchReviewFlow onComplete -> isSuccessful:true"));
    }
}
