/*
 * Integration tests for a logged-in player's flows, built on helpers from CenterScreensTest. They
 * cover mail binding with its format and code checks plus a failing reward claim, invite-code
 * binding refused by format and by the server, Adjust event tokens for login and role milestones,
 * Firebase user tagging and push-token reporting at login, and the debug snack that shows a call's
 * arguments. Each test sets server policies on the shared test server, then drives screens through
 * AppRun. reset runs before and after every test to clear shared state and the Firebase test
 * token.
 */
package com.welnemex.sdk.core.control;

import static com.welnemex.sdk.core.layout.CenterScreensTest.ROLE;
import static com.welnemex.sdk.core.layout.CenterScreensTest.guestInRole;
import static com.welnemex.sdk.core.layout.CenterScreensTest.top;
import static com.welnemex.sdk.core.layout.CenterScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welnemex.sdk.core.layout.CenterScreensTest;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEventHelper;
import com.welnemex.sdk.frame.proxy.ProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the logged-in player's screens rest on, and the jobs without a screen of their own. */
public class SdkFlowsTest extends AppTestBase {

    @Before
    @After
    public void reset() {
        // Reuses CenterScreensTest's reset rather than repeating its steps here.
        new CenterScreensTest().reset();
        // Clears the push token one test sets, so it cannot carry over into another test.
        FirebaseMessaging.setTestToken(null);
    }

    @Test
    public void mailBindChecksInputAndCodeAndRewardFailureKeepsButton() {
        AppRun app = guestInRole(29, "user_account_center_popup_level", 30);
        // Sends a LevelUp role event at level 30 through the ROLE template before opening the
        // account center's mail task.
        app.bridge(String.format(ROLE, "LevelUp", 30));
        app.press("layout_user_accountcenter_task_email_rl");
        // Counts server calls first, so the check below can show that the malformed address made
        // no request.
        int calls = AppRun.server().calls().size();
        type(app, "layout_user_bindcenter_bindemail_eiv", "player.example.org");
        app.press("layout_user_bindcenter_sendcode_btn");
        assertEquals(app.activity.getString(R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals("a bad mail is not sent", calls, AppRun.server().calls().size());

        type(app, "layout_user_bindcenter_bindemail_eiv", "player@example.org");
        app.press("layout_user_bindcenter_sendcode_btn");
        String code = AppRun.server().codeSentTo("player@example.org");
        // Picks a code sure to differ from the one sent: 100001 if the real code is 100000, else
        // 100000.
        type(app, "layout_user_bindcenter_vercode_eiv", code.equals("100000") ? "100001" : "100000");
        app.press("layout_user_bindcenter_confirm_btn");
        // An empty string, not null, is the unbound value the test expects.
        assertEquals("a wrong code binds nothing", "", SdkUserInfo.getInstance().getBindMail());
        type(app, "layout_user_bindcenter_vercode_eiv", code);
        app.press("layout_user_bindcenter_confirm_btn");
        assertEquals("player@example.org", SdkUserInfo.getInstance().getBindMail());

        app.press("layout_user_bindcenter_back_iv");
        // State 0 makes the reward route fail; the claim must then show an error toast and leave
        // the button visible.
        AppRun.server().setPolicy("user.bindRewardReceive", "state", 0);
        app.press("layout_user_accountcenter_email_receive_reward_btn");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.activity.getString(R.string.vsdk_error)));
        assertEquals(View.VISIBLE, app.findByName(top(), "layout_user_accountcenter_email_receive_reward_btn").getVisibility());
    }

    @Test
    public void inviteCodeBindingChecksFormatAndServerRefusal() throws Exception {
        // Set before login, so the config the player receives carries an invite code and one
        // invite event.
        AppRun.server().setPolicy("gam.getConfig", "invite_code", "INV123",
                "invite_event_list", List.of(Map.of("event_id", "iv1", "event_task", "Invite a friend")));
        AppRun app = guestInRole(30);
        app.core("gamDialogPopUp");
        app.press("layout_gam_head_invite_ll");
        app.press("layout_gam_invite_code_tv");
        // ab! fails the local format check and never reaches the server; FRIEND42 passes that
        // check and is refused by the server as unknown.
        type(app, "layout_gam_ask_invite_code_et", "ab!");
        app.press("layout_gam_ask_binding_btn");
        assertEquals(app.activity.getString(R.string.vsdk_gam_invite_code_format_error), ShadowToast.getTextOfLatestToast());
        type(app, "layout_gam_ask_invite_code_et", "FRIEND42");
        app.press("layout_gam_ask_binding_btn");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unknown invite code: FRIEND42"));
        // The invite state stays 0 after the server's refusal.
        assertEquals(0, GamInfo.getInstance().getInviteState());
    }

    @Test
    public void loginAndRoleMilestonesReachAdjust() {
        // Maps three Adjust event names to tokens in the server config; the test expects them in
        // the order register, newbie, guild.
        AppRun.server().setPolicy("adjustconfig.event_token", "register_game_account", "tok_reg",
                "complete_newbie_task", "tok_newbie", "join_game_guild", "tok_guild");
        // Events tracked by earlier tests are skipped by starting the sublist at this count.
        int before = Adjust.getTestTrackedEvents().size();
        AppRun app = new AppRun();
        // Fetched once per process at start-up; Robolectric keeps that across tests, so fetched as start-up does.
        AdjustEventHelper.fetchEventTokens(app.activity.getApplication());
        app.settle();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        ((android.view.ViewGroup) app.findByName(top(), "layout_login_term_tsv")).getChildAt(0).performClick();
        app.press("layout_login_playnow_iv");
        app.bridge(String.format(ROLE, "CompleteNewbie", 5));
        app.bridge(String.format(ROLE, "JoinGameGuild", 6));
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent e : Adjust.getTestTrackedEvents().subList(before, Adjust.getTestTrackedEvents().size())) {
            tokens.add(e.getEventToken());
        }
        // Exact list equality also shows that no other event token was tracked between login and
        // the guild event.
        assertEquals(List.of("tok_reg", "tok_newbie", "tok_guild"), tokens);
    }

    @Test
    public void loginTagsFirebaseWithTheUserAndReportsItsPushToken() {
        // Set before login so the token is there when login reports it.
        FirebaseMessaging.setTestToken("fcm-token-1");
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        ((android.view.ViewGroup) app.findByName(top(), "layout_login_term_tsv")).getChildAt(0).performClick();
        app.press("layout_login_playnow_iv");
        // After the guest login, Crashlytics must carry the SDK user id.
        assertEquals(SdkUserInfo.getInstance().getUserId(), FirebaseCrashlytics.getTestUserId());
        Map<String, String> push = CenterScreensTest.last("push.token").params();
        assertEquals("firebase", push.get("push_type"));
        assertEquals("fcm-token-1", push.get("push_token"));
    }

    @Test
    public void debugModeShowsTheArgumentsOfEachCall() throws Exception {
        AppRun app = new AppRun();
        // Debug is switched off in finally so it cannot stay on for later tests in the same
        // process.
        app.core("setDebug", "true");
        try {
            app.bridge("unlockgamesdk://openCustomerServicePage?interfaceName=c");
            // In debug mode the call starts an activity; Robolectric does not start activities
            // itself, so its intent is built by hand into a ProxyActivity.
            Intent snack = shadowOf(app.activity).getNextStartedActivity();
            ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, snack).setup().get();
            // Giving the window focus and settling lets the snack view appear before its text is
            // read.
            proxy.onWindowFocusChanged(true);
            app.settle();
            TextView text = AppRun.find(proxy.getWindow().getDecorView(), TextView.class);
            // The text begins with the method name, then the calling activity.
            assertTrue(text.getText().toString().startsWith("openCustomerServicePage\nact:GameActivity"));
        } finally {
            app.core("setDebug", "false");
        }
    }
}
