/*
 * Tests the float ball window and the two menus it opens, using LoginScreensTest's helpers for
 * login, view lookup and server call counts. start runs LoginScreensTest.mark, so each test begins
 * with a cleared store, the automatic login re-armed and a fresh baseline for counting calls.
 * withSwitches serves the given switches, stores a new AppRun in the static app field and
 * initialises the ball. reset later relies on that field, so every test must go through
 * withSwitches. ball finds the logo across the window manager's root views, and tap sends it a
 * touch pair.
 */
package com.welnemex.sdk.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.widget.FloatBallFullView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The float ball and the two menus it opens. */
public class FloatMenuScreensTest extends AppTestBase {

    @Before
    public void start() throws Exception {
        // Calls the other class's @Before method on a new instance; its mark field is static, so
        // count() in these tests counts from this point.
        new LoginScreensTest().mark();
    }

    /**
     * Set only by withSwitches and read by reset after each test, so it must have been set by
     * then.
     */
    static AppRun app;

    @After
    public void reset() {
        // Closed menus let the ball open one again (FloatBallFullView keeps whether one is open).
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        AppRun.server().resetTestState();
        // Back to the stand-in's own switches (no ball, no points) for the tests that follow.
        FloatBallControl.init(app.activity.getApplication());
        app.settle();
        // Once the re-init has settled, the ball is hidden, isHide is cleared and the full view is
        // destroyed, so the next test starts with no ball up.
        FloatBallControl.hideFloatBall();
        FloatBallControl.isHide = false;
        FloatBallFullView.getInstance().destroyFloatView();
    }

    /** The ball's logo in the window the SDK added over the game. */
    static View ball(AppRun app) {
        // Returns the logo from the first root that holds one, or null when no ball window is
        // present.
        for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = app.findByName(WindowManagerGlobal.getInstance().getRootView(n), "view_floatball_logo_ib");
            if (v != null) return v;
        }
        return null;
    }

    static void tap(AppRun app, View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both events share down time t and the UP follows 50 ms later at (10, 10), which reads as
        // a tap; settle runs what the tap posts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.settle();
    }

    /** Logs in as a guest who keeps the guest account ("later" on the binding offer). */
    static AppRun guest(AppRun app) {
        app.bridge(LoginScreensTest.LOGIN);
        LoginScreensTest.agree(app);
        app.press("layout_login_playnow_iv");
        // later is needed after each step because quick login pauses and animates before the next
        // screen appears.
        LoginScreensTest.later(app);
        app.press("layout_selectbinding_continue_bt");
        LoginScreensTest.later(app);
        return app;
    }

    /**
     * Role entry at level 5; the tests bridge it when the ball's state waits for a role.
     */
    static final String ENTER = "unlockgamesdk://reportRoleEnter?interfaceName=r&gameName=g&serverId=1&serverName=S1&roleId=7&roleName=Hero&roleLevel=5";

    /** Fetches the ball's switches as start-up does (start-up ran once per process, before the test). */
    static AppRun withSwitches(Object... keyValues) {
        // The policy must be set before init, which fetches the switches.
        AppRun.server().setPolicy("floatball.getInfo", keyValues);
        app = new AppRun();
        FloatBallControl.init(app.activity.getApplication());
        app.settle();
        return app;
    }

    static String text(AppRun app, String id) {
        return ((TextView) LoginScreensTest.view(app, id)).getText().toString();
    }

    @Test
    public void ballAppearsAtItsMomentAndFollowsShowHide() throws Exception {
        AppRun app = withSwitches("floatball_show_state", 3);
        guest(app);
        // With state 3 the ball stays hidden after login and appears only on the role entry below.
        assertFalse("state 3 waits for the role", FloatBallControl.isShowFloatBall());
        app.bridge(ENTER);
        assertTrue(FloatBallControl.isShowFloatBall());
        app.core("hideFloatBall");
        assertFalse(FloatBallControl.isShowFloatBall());
        app.core("showFloatBall");
        // After hide then show through Core, the logo itself is on screen again.
        assertTrue(ball(app).isShown());
    }

    @Test
    public void ballOpensUserCenterTabs() throws Exception {
        // With state 2 the ball is already up after login, since it is tapped here without a role
        // entry.
        AppRun app = withSwitches("floatball_show_state", 2, "game_website_url", "http://127.0.0.1:18080/site");
        guest(app);
        tap(app, ball(app));
        assertEquals("ContentDialog", LoginScreensTest.dialog());
        // The user center's uid row ends with the logged-in guest's user id.
        assertTrue(text(app, "layout_center_tv_uid").endsWith(SdkUserInfo.getInstance().getUserId()));
        assertTrue(LoginScreensTest.view(app, "layout_persion_update_paw_bt").isShown());
        app.press("layout_center_ll_contact");
        app.press("layout_center_contact_official");
        // The official contact entry opens the configured website URL.
        assertEquals("http://127.0.0.1:18080/site", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.press("layout_center_ll_event");
        assertTrue(LoginScreensTest.view(app, "layout_center_event_red_pack").isShown());
        app.press("layout_center_iv_close");
        // Without the overlay permission, showing the ball after login asked for it.
        assertEquals("PromptDialog", LoginScreensTest.dialog());
        app.press("layout_tips_positive_btn");
        // The positive button goes to the overlay-permission settings and leaves no dialog behind.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app.activity).getNextStartedActivity().getAction());
        assertEquals(null, AppRun.topDialog());
    }

    @Test
    public void pointsBallSignsInListsHidesAndExchanges() throws Exception {
        // One store gift priced at 10 points with 5 left, for the exchange at the end.
        AppRun.server().setPolicy("point.getStore", "list", List.of(Map.of("gift_id", "g1", "gift_name", "Gold",
                "gift_point", 10, "real_point", 10, "gift_exchange_type", 1,
                "gift_use_time", "1893456000", "discount_start_time", "0", "discount_end_time", "0", "remain_number", "5")));
        // With point_state 1 the tap opens the points menu (LayoutDialog) instead of the user
        // center.
        AppRun app = withSwitches("floatball_show_state", 2, "point_state", 1, "hide_floatball_state", 1);
        guest(app);
        app.bridge(ENTER);
        tap(app, ball(app));
        assertEquals("LayoutDialog", LoginScreensTest.dialog());
        app.press("view_floatball_integral_signin_ll");
        // After signing in, the point count text ends with ":10".
        assertTrue(text(app, "view_floatball_integral_count_tv").endsWith(":10"));
        app.press("view_floatball_integral_signin_ll");
        // Only one point.sign call since the mark, so the second press did not sign in again.
        assertEquals("a second sign-in waits for tomorrow", 1, LoginScreensTest.count("point.sign"));
        app.press("view_floatball_integral_detail_ll");
        assertEquals("IntegralDialog", LoginScreensTest.dialog());
        AppRun.topDialog().dismiss();
        app.settle();
        // Hiding the ball from the menu keeps it hidden at the next role entry too.
        app.press("view_floatball_menu_hide_ll");
        app.press("layout_tips_positive_btn");
        app.bridge(ENTER);
        assertFalse(FloatBallControl.isShowFloatBall());
        app.press("view_floatball_integral_store_ll");
        app.press("view_integral_store_exchange_bt");
        assertTrue(text(app, "view_integral_hint_content_submit_gift_code_tv").length() > 0);
        // The exchange shows a non-empty gift code and makes exactly one point.exchange call.
        assertEquals(1, LoginScreensTest.count("point.exchange"));
    }
}
