/*
 * Drives the screens a logged-in player reaches, using their real views under Robolectric against
 * a local SDK server. Each test sets server policies to shape the responses, then pushes bridge
 * URLs or level-ups to bring up a screen. It presses views by resource name and asserts on the
 * server's call log, toasts, started intents, loaded web pages or SDK singletons. Most tests start
 * from guestInRole, which serves the float-ball switches, logs in a new guest and reports a role
 * entry at a chosen level. reset runs both before and after each test, so server state, stored
 * preferences and the bind-gift flags do not carry from one test to the next.
 */
package com.welnemex.sdk.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.evtalix.connector.RecordingWebView;
import com.facebook.share.widget.ShareDialog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.ISDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** The screens a logged-in player reaches, clicked through their real views. */
public class CenterScreensTest extends AppTestBase {
    /**
     * Template for a role report: %s is appended to reportRole as the event name ("Enter" or
     * "LevelUp") and %d becomes roleLevel. For example, String.format(ROLE, "LevelUp", 30) gives a
     * reportRoleLevelUp URL with roleLevel=30.
     */
    public static final String ROLE = "unlockgamesdk://reportRole%s?interfaceName=r&roleId=1&roleName=x&serverId=1&serverName=s&roleLevel=%d";

    /**
     * A fresh install each test: the SDK keeps one SharedPreferences for the process, and Robolectric
     * keeps it (and the bind reward states) across tests.
     */
    @Before
    @After
    public void reset() {
        AppRun.server().resetTestState();
        SharedPreferencesControl.clearAllKey(RuntimeEnvironment.getApplication());
        // The three gift states are static fields, so they would otherwise keep a claimed reward's
        // value between tests; all three go back to 0.
        TempState.bindPhoneGiftState = TempState.bindMailGiftState = TempState.bindUidGiftState = 0;
    }

    /**
     * Starts the app, logs in as a new guest (terms ticked, play now, bind later) and enters a role.
     * The float ball switches (key/value pairs) are fetched once per process at start-up (Core's
     * sdkInitialized), which Robolectric keeps across tests, so they are fetched again here as
     * start-up does.
     */
    public static AppRun guestInRole(int level, Object... ballSwitches) {
        // The varargs are served as alternating key/value pairs in the floatball.getInfo response.
        // The policy has to be in place before init below fetches it.
        AppRun.server().setPolicy("floatball.getInfo", ballSwitches);
        AppRun app = new AppRun();
        FloatBallControl.init(app.activity.getApplication());
        app.bridge("unlockgamesdk://login?interfaceName=a");
        ((ViewGroup) app.findByName(top(), "layout_login_term_tsv")).getChildAt(0).performClick();
        app.press("layout_login_playnow_iv");
        app.press("layout_selectbinding_continue_bt");
        // The role enters last and at the given level, so a test can cross a level threshold with
        // one LevelUp report (enter at 29, report 30).
        app.bridge(String.format(ROLE, "Enter", level));
        return app;
    }

    public static View top() {
        // Dereferences topDialog() directly, so a call while no dialog is shown throws instead of
        // returning null.
        return AppRun.topDialog().getWindow().getDecorView();
    }

    public static void type(AppRun app, String inputId, String text) {
        // inputId names a wrapper view; the EditText found inside it receives the text.
        AppRun.find(app.findByName(top(), inputId), EditText.class).setText(text);
    }

    public static SdkServer.Call last(String route) {
        SdkServer.Call found = null;
        // found is overwritten on each match, so the most recent call on the route is returned, or
        // null when none was made.
        for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals(route)) found = c;
        return found;
    }

    @Test
    public void accountCenterPopsUpAfterLevelUpAndBindsPhoneForReward() {
        // The popup level switch is 30 and the role enters at 29, so the account center must
        // appear on the LevelUp report, not on entry.
        AppRun app = guestInRole(29, "user_account_center_popup_level", 30);
        app.bridge(String.format(ROLE, "LevelUp", 30));
        assertNotNull("account center opened", app.findByName(top(), "layout_user_accountcenter_task_phone_rl"));

        app.press("layout_user_accountcenter_task_phone_rl");
        app.press("view_editinput_areacode_ll");
        // the picker's country rows (padding rows hold no item): "<name>  (+<code>)" beside a flag
        RecyclerView picker = AppRun.find(top(), RecyclerView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            View row = picker.getChildAt(i);
            if (row.getTag() == null) continue;
            rows.add(((TextView) row.findViewById(R.id.view_scroll_picker_country_phone_code_tv)).getText().toString());
            assertTrue(((ImageView) row.findViewById(R.id.view_scroll_picker_country_flag_iv)).getDrawable() instanceof BitmapDrawable);
        }
        // Only rows currently laid out are children, so this checks the first six countries in the
        // picker's order, each with its code in brackets.
        assertEquals(List.of("Andorra  (+376)", "United Arab Emirates  (+971)", "Afghanistan  (+93)",
                "Antigua and Barbuda  (+1268)", "Anguilla  (+1264)", "Albania  (+355)"), rows);
        app.press("layout_select_phone_code_confirm_tv");
        type(app, "layout_user_bindcenter_bindphone_eiv", "5550123");
        app.press("layout_user_bindcenter_sendcode_btn");
        // The verification code is looked up by the bind_phone value the SDK actually posted, not
        // by the typed text.
        String phone = last("user.sendCodeBindPhone").params().get("bind_phone");
        type(app, "layout_user_bindcenter_vercode_eiv", AppRun.server().codeSentTo(phone));
        app.press("layout_user_bindcenter_confirm_btn");
        // The stored bind phone is the typed digits alone, without the area code.
        assertEquals("5550123", SdkUserInfo.getInstance().getBindPhone());

        app.press("layout_user_bindcenter_back_iv");
        // Claiming the reward after binding shows the status icon and the gift-received toast.
        app.press("layout_user_accountcenter_phone_receive_reward_btn");
        assertEquals(View.VISIBLE, app.findByName(top(), "layout_user_accountcenter_phone_status_iv").getVisibility());
        assertEquals(app.activity.getString(R.string.vsdk_bind_gift_received), ShadowToast.getTextOfLatestToast());
        app.press("layout_user_accountcenter_close_iv");
        app.bridge(String.format(ROLE, "LevelUp", 31));
        // A later level-up past the threshold leaves no dialog up, so the account center pops up
        // only once.
        assertNull("pops up once", AppRun.topDialog());
    }

    @Test
    public void fiveStarReviewAtLevelTenClaimsRewardOnce() {
        // One five-star event in state 0 is served; after the claim below it must read 2.
        AppRun.server().setPolicy("gam.getConfig", "five_star_event_list", List.of(Map.of("event_id", "fs1", "event_state", 0)));
        // The restrict level is 10 and the role enters at 9, so the LevelUp report to 10 brings up
        // the prompt.
        AppRun app = guestInRole(9, "fivestar_reviews_restrict_level", 10);
        app.bridge(String.format(ROLE, "LevelUp", 10));
        // The layout drops resumes within 2 s of uptime 0; a device has been up longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.press("layout_ask_fivestar_confirm_btn");
        // The claim goes out as a gam.rewardReceive call with event_kind "fivestar".
        assertEquals("fivestar", last("gam.rewardReceive").params().get("event_kind"));
        assertEquals(app.activity.getString(R.string.vsdk_gam_claim_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(2, GamInfo.getInstance().getFirstFiveStarEvent().eventState);
        // A second press and a later level-up to 20 must leave no dialog up, so the prompt is not
        // offered again.
        app.press("layout_ask_fivestar_confirm_btn");
        app.bridge(String.format(ROLE, "LevelUp", 20));
        assertNull("asked once per install", AppRun.topDialog());
    }

    @Test
    public void facePaintingOnLevelUpOpensLinkAndRestsForTheDay() {
        String base = AppRun.server().baseUrl();
        // One face painting with an outside jump; its link points at a page of the local server.
        AppRun.server().setPolicy("config.face_painting", "face_paintings", List.of(Map.of("image_id", "7",
                "image_url", base + "img/fp7.png", "jump_image_url", base + "img/fp7j.png",
                "jump_type", "outside", "jump_link", base + "?ct=index&ac=terms")));
        AppRun app = guestInRole(29);
        app.bridge(String.format(ROLE, "LevelUp", 30));
        app.press("layout_face_jump_iv");
        // The opened link is jump_link followed by "&", so the SDK appends further query
        // parameters to it.
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString().startsWith(base + "?ct=index&ac=terms&"));
        // The click on the image is also logged to the server with action "click".
        assertEquals("click", last("facepainting.log").params().get("action"));
        app.press("layout_face_hint_tv");
        app.press("layout_face_close_iv");
        assertNull(AppRun.topDialog());
        // A second level-up on the same day opens nothing.
        app.bridge(String.format(ROLE, "LevelUp", 31));
        assertNull("not again today", AppRun.topDialog());
    }

    @Test
    public void bulletinLabelsLoadTheirPages() throws Exception {
        String base = AppRun.server().baseUrl();
        // Two bulletins, each with its own page; the test clicks the second one's label.
        AppRun.server().setPolicy("config.notice", "bulletins", List.of(
                Map.of("title", "Maintenance", "url", base + "?ct=index&ac=terms", "type", 1),
                Map.of("title", "Event", "url", base + "?ct=index&ac=privacy", "type", 2)));
        AppRun app = guestInRole(1);
        // The pop-up call's result is asserted to be Boolean true.
        assertEquals(true, app.core("bulletinDialogPopUp"));
        // findByName also matches visible text, so this finds the view showing the bulletin title
        // "Event".
        View label = app.findByName(top(), "Event");
        while (!(label.getParent() instanceof RecyclerView)) label = (View) label.getParent();
        label.performClick();
        app.settle();
        // RecordingWebView records every URL loaded, so this proves the clicked label's page was
        // loaded.
        assertTrue(RecordingWebView.LOADED.contains(base + "?ct=index&ac=privacy"));
        app.press("layout_bulletin_close_iv");
        // The looper is idled 200 ms after the close so work posted by the close has run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(AppRun.topDialog());
    }

    @Test
    public void pointsMenuOpensEventAndEarningsPages() {
        String events = AppRun.server().baseUrl() + "?ct=index&ac=terms", earnings = AppRun.server().baseUrl() + "?ct=index&ac=privacy";
        // Show state 2 with points on makes the ball open the points menu; the event and red-bag
        // URLs are the pages the two menu entries load.
        AppRun app = guestInRole(1, "floatball_show_state", 2, "point_state", 1, "game_event_state", 1,
                "game_event_url", events, "red_bag_state", 1, "red_bag_url", earnings);
        try {
            // The ball sits in a window the SDK added through the window manager, not in a dialog,
            // so every root view is searched for its logo.
            for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View ball = app.findByName(WindowManagerGlobal.getInstance().getRootView(n), "view_floatball_logo_ib");
                if (ball == null) continue;
                long t = SystemClock.uptimeMillis();
                ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                // A DOWN and an UP 50 ms later at (10, 10) form one tap; settle then runs the work
                // the tap posts.
                ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
                app.settle();
            }
            app.press("view_floatball_menu_event_ll");
            String uid = "user_id=" + SdkUserInfo.getInstance().getUserId();
            // The event page is loaded with the event URL followed by "&" and further parameters
            // that include the user id.
            assertTrue(RecordingWebView.LOADED.stream().anyMatch(u -> u.startsWith(events + "&") && u.contains(uid)));
            app.press("layout_event_close");
            app.press("view_floatball_menu_earnings_ll");
            assertNotNull(app.findByName(top(), "layout_reapacket_close"));
            assertTrue(RecordingWebView.LOADED.stream().anyMatch(u -> u.startsWith(earnings)));
        } finally {
            // Hiding in finally keeps the ball window from outliving a failing test.
            FloatBallControl.hideFloatBall();
        }
    }

    @Test
    public void gamShareEventSharesThroughPickerThenClaimsCode() throws Exception {
        // A share URL and one share event in state 0 are served in the GAM config.
        AppRun.server().setPolicy("gam.getConfig", "share_url", AppRun.server().baseUrl() + "game/index.html",
                "share_event_list", List.of(Map.of("event_id", "sh1", "event_state", 0, "event_task", "Share once")));
        AppRun app = guestInRole(30);
        app.core("gamDialogPopUp");
        app.press("layout_gam_head_share_ll");
        app.press("layout_gam_share_btn");
        // The post id is handed to the share dialog's test hook before the share is started.
        ShareDialog.setTestPostId("post1");
        ((View) app.findByName(top(), "Facebook").getParent()).performClick();
        app.settle();
        // A completed share moves the event to state 1; the next press on the share button claims
        // it, taking it to 2 with a gift code starting "GAM".
        assertEquals(1, GamInfo.getInstance().getFirstShareEvent().eventState);
        app.press("layout_gam_share_btn");
        assertEquals("share", last("gam.rewardReceive").params().get("event_kind"));
        assertEquals(2, GamInfo.getInstance().getFirstShareEvent().eventState);
        assertTrue(GamInfo.getInstance().getFirstShareEvent().eventGiftCode.startsWith("GAM"));
    }

    /** Return and cancel are BridgeJobsTest's; exit ends the process after the page's callback, so its own callback here. */
    @Test
    public void exitButtonReportsExit() throws Exception {
        AppRun app = new AppRun();
        List<String> seen = new ArrayList<>();
        // The callback records each outcome by name, so the assertion below shows exactly which
        // callbacks fired and in what order.
        AppRun.core().exitGameDialogPopUp(app.activity, new ISDK.ExitGameCallback() {
            @Override public void onExitGame() { seen.add("exit"); }
            @Override public void onReturnGame(boolean direct) { seen.add("return"); }
            @Override public void onCancel() { seen.add("cancel"); }
        });
        app.press("layout_exitgame_exit_game_tv");
        // Pressing exit fires only onExitGame and leaves no dialog shown.
        assertEquals(List.of("exit"), seen);
        assertNull(AppRun.topDialog());
    }

    @Test
    public void payChoiceLeadsToWebPayOrStoreBilling() throws Exception {
        String pay = "unlockgamesdk://payInApp?interfaceName=p&amount=0.99&currencyCode=USD&gameName=g&serverId=1"
                + "&serverName=s&roleId=1&roleName=x&roleLevel=30&goodsId=g60&goodsName=Gold&goodsDesc=d"
                + "&productId=gold_60&productName=Gold&cpTradeSn=cp1&extData=e";
        // Product info is served with info_key "all" before the pay request is bridged.
        AppRun.server().setPolicy("pay.product.getProductInfo", "info_key", "all");
        AppRun app = guestInRole(30);
        app.bridge(pay);
        app.press("layout_paychoose_other_ll");
        String web = AppRun.server().baseUrl() + "?ct=pay&ac=web_pay";
        // The "other" choice loads the web pay page with the product id passed as third_goods_id.
        assertTrue(RecordingWebView.LOADED.stream().anyMatch(u -> u.startsWith(web) && u.contains("third_goods_id=gold_60")));
        AppRun.topDialog().dismiss();
        // The looper is idled 3 s after the dismiss before the same pay request is bridged again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.bridge(pay);
        app.press("layout_paychoose_sdk_iab_rl");
        List<String> js = app.js();
        // Choosing store billing ends with the cancel callback for interface 'p' as the last
        // JavaScript sent to the page.
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnCancel('p')", js.get(js.size() - 1));
    }
}
