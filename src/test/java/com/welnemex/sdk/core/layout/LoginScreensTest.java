/*
 * Drives the login flow and the gates that can stand before it. These are the solo-out tip, the
 * forced-update prompt, the crash bulletin and the permission prompt. It also covers input checks,
 * registration, quick login, password recovery by mail, and third-party login through the
 * libraries' test hooks. mark runs before each test: it records the size of the server's call log,
 * clears the stored preferences and re-arms the once-per-process automatic login. count then
 * counts only calls made after that mark. reset undoes the static state the tests set, and the
 * static helpers are shared with FloatMenuScreensTest.
 */
package com.welnemex.sdk.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.control.SoloOutControl;
import com.welnemex.sdk.core.data.info.BulletinInfo;
import com.welnemex.sdk.core.data.info.SoloOutInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import sdkserver.SdkServer;

/** The gates before login, the login dialog and the screens it leads to. */
public class LoginScreensTest extends AppTestBase {
    /**
     * Login bridge URL with interface name "a"; the success and cancel callbacks asserted below
     * carry 'a' as their first argument.
     */
    static final String LOGIN = "unlockgamesdk://login?interfaceName=a";

    /**
     * Index into the server's call log taken at the start of each test; static so the static
     * count() helper and FloatMenuScreensTest can use it.
     */
    static int mark;

    @Before
    public void mark() throws Exception {
        // Taken before anything else so only calls made by this test are counted.
        mark = AppRun.server().calls().size();
        // A fresh install: the SDK keeps its store in a static, which Robolectric keeps across tests.
        SharedPreferencesControl.clearAllKey(RuntimeEnvironment.getApplication());
        relaunch();
    }

    /** The one automatic login is per process (LoginControl); a new launch has it again. */
    static void relaunch() throws Exception {
        // The private static flag is reached by reflection; setting it to false lets the next
        // login bridge try the automatic quick login again, as a new launch would.
        java.lang.reflect.Field once = LoginControl.class.getDeclaredField("AUTO_LOGIN_COMPLETE");
        once.setAccessible(true);
        once.set(null, false);
    }

    @After
    public void reset() throws Exception {
        AppRun.server().resetTestState();
        // Each line undoes a static that tests change: the solo-out status, the forced-update
        // config, the Facebook test account and the crash bulletin.
        SoloOutInfo.getInstance().setLoginStatus(0);
        VersionInfo.ForceUpdateVersionInfo.setFromConfig(new JSONObject());
        LoginManager.setTestAccount(null);
        BulletinInfo.getInstance().setBulletinCrashItem(null);
    }

    static View view(AppRun app, String id) {
        // Looks up a view by resource name or text in the top dialog; this throws when no dialog
        // is shown.
        return app.findByName(AppRun.topDialog().getWindow().getDecorView(), id);
    }

    /** Types into the EditText inside an EditInputView of the top dialog. */
    static void type(AppRun app, String eiv, String text) {
        AppRun.find(view(app, eiv), EditText.class).setText(text);
    }

    /** Ticks the agree box of the terms row. */
    static void agree(AppRun app) {
        // Asserting press's result makes the test fail here if the box was not pressed, not at a
        // later step.
        assertTrue(app.press("view_serviceterm_agree_iv"));
    }

    /** Lets the screens' delayed steps (quick login's pauses and animations) run. */
    static void later(AppRun app) {
        // Three rounds of a 2 s idle followed by settle, 6 s in all, so delays chained one after
        // another each get to run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            app.settle();
        }
    }

    static String text(AppRun app, int id) {
        return app.activity.getString(id);
    }

    static String dialog() {
        // Gives "none" when no dialog is shown, otherwise the dialog's simple class name, such as
        // "PromptDialog".
        return AppRun.topDialog() == null ? "none" : AppRun.topDialog().getClass().getSimpleName();
    }

    static String lastJs(AppRun app) {
        // The last JavaScript sent to the page; this throws when none has been sent.
        return app.js().get(app.js().size() - 1);
    }

    static int count(String route) {
        int n = 0;
        // Starts at mark, so calls made before the current test began are not counted.
        for (SdkServer.Call c : AppRun.server().calls().subList(mark, AppRun.server().calls().size())) {
            n += c.route().equals(route) ? 1 : 0;
        }
        return n;
    }

    /** Opens the login dialog and registers a new account through the register page. */
    static AppRun registered(String mail, String pwd) {
        AppRun app = new AppRun();
        app.bridge(LOGIN);
        app.press("layout_login_register_tv");
        type(app, "layout_register_username_eiv", mail);
        type(app, "layout_register_pwd_eiv", pwd);
        agree(app);
        app.press("layout_register_signup_btn");
        // later lets the sign-up finish and its automatic login reach the page before the caller
        // checks it.
        later(app);
        return app;
    }

    @Test
    public void soloOutTipBlocksLoginWithoutCallback() {
        // login_status 1 makes the solo-out tip stand in front of the login dialog.
        AppRun.server().setPolicy("config.soloout", "login_status", 1, "login_title", "Moved",
                "login_tip", "Play on", "jump_url", "http://127.0.0.1:18080/moved");
        AppRun app = new AppRun();
        // init fetches the solo-out config from the policy above; it has to settle before the
        // login bridge.
        SoloOutControl.init(app.activity.getApplication());
        app.settle();
        app.bridge(LOGIN);
        Dialog tip = AppRun.topDialog();
        assertEquals("TipDialog", dialog());
        assertNotNull(view(app, "Play on"));
        // The tip shows no close button, and below, the back key leaves it up.
        assertFalse(view(app, "layout_soloout_close_iv").isShown());
        app.press("layout_soloout_confirm_tv");
        assertEquals("http://127.0.0.1:18080/moved", shadowOf(app.activity).getNextStartedActivity().getDataString());
        tip.onBackPressed();
        assertTrue("the tip stays up", tip.isShowing());
        // No interface callback at all is sent to the page while the tip blocks login.
        assertFalse(app.js().toString().contains("InterfaceCallback"));
    }

    @Test
    public void deniedPermissionOffersSettingsThenCancels() throws Exception {
        AppRun app = new AppRun();
        String[] camera = {"android.permission.CAMERA"};
        app.core("requestPermissions", "7101", camera[0], "To log in", "false");
        // The denied result uses the same request code 7101 that was passed as text to the
        // request, so it is matched to that request.
        app.activity.onRequestPermissionsResult(7101, camera, new int[]{PackageManager.PERMISSION_DENIED});
        app.settle();
        assertEquals("PromptDialog", dialog());
        app.press("layout_tips_positive_btn");
        Intent settings = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        app.press("layout_tips_negative_btn");
        // The negative button reports onCancel for requestPermissions and nothing else.
        assertEquals("[requestPermissions onCancel]", app.printed.toString());
    }

    @Test
    public void updatePromptOpensStoreOrLetsLoginGoOn() {
        // A forced-update version code of 9999 with an update URL makes the update prompt appear
        // before login.
        AppRun.server().setPolicy("config.init", "force_update_version_code", 9999, "force_update_url",
                "http://127.0.0.1:18080/update");
        AppRun app = new AppRun();
        TempState.requestInitConfig(app.activity);
        app.settle();
        app.bridge(LOGIN);
        assertEquals("PromptDialog", dialog());
        app.press("layout_tips_positive_btn");
        assertEquals("http://127.0.0.1:18080/update", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.press("layout_tips_negative_btn");
        // The negative button lets login go on to the login dialog.
        assertEquals("LoginDialog", dialog());
    }

    @Test
    public void crashBulletinStopsTheNextLogin() {
        AppRun.server().setPolicy("config.notice", "crash_bulletin",
                Map.of("title", "Maintenance", "url", "http://127.0.0.1:18080/notice", "type", 1));
        AppRun app = registered("s4@example.com", "secret12");
        app.bridge(LOGIN);
        // The crash bulletin is shown in place of the login dialog.
        assertEquals("WebDialog2", dialog());
        AppRun.topDialog().dismiss();
        app.settle();
        // Dismissing the bulletin cancels the login for interface 'a'.
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnCancel('a')", lastJs(app));
    }

    @Test
    public void registerLogsInAndQuickLoginReturns() throws Exception {
        AppRun app = registered("s6@example.com", "secret12");
        assertEquals(1, count("user.register"));
        String token = SdkUserInfo.getInstance().getUserToken();
        // Registration logs in at once; the success callback carries the new user token.
        assertEquals("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','" + token + "')", lastJs(app));
        // Quick login: at the next launch, login signs in again by itself.
        relaunch();
        app.bridge(LOGIN);
        // After a relaunch the login bridge shows the quick login account screen instead of the
        // login form.
        assertNotNull(view(app, "layout_quicklogin_account_tv"));
        later(app);
        // Quick login makes one user.login call and keeps the registered mail as the last
        // successful account.
        assertEquals(1, count("user.login"));
        assertEquals("s6@example.com", AccountInfoControl.getLastLoginSuccessAccount(app.activity));
        assertTrue(lastJs(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','"));
    }

    @Test
    public void wrongPasswordLeadsToMailRecoveryAndNewPassword() throws Exception {
        AppRun app = registered("s9@example.com", "first123");
        relaunch();
        app.bridge(LOGIN);
        // Switching away from quick login opens the full form with the account already in it, so
        // only the password is typed.
        assertTrue(app.press("layout_quicklogin_switch_ll"));
        type(app, "layout_login_pwd_eiv", "wrong123");
        agree(app);
        app.press("layout_login_login_btn");
        assertEquals("PromptDialog", dialog());
        // The wrong password brings up a prompt whose positive button leads to mail recovery in
        // the account dialog.
        app.press("layout_tips_positive_btn");
        assertEquals("AccountDialog", dialog());
        type(app, "layout_user_mailverify_bindingemail_eiv", "s9@example.com");
        app.press("layout_user_mailverify_sendcode_btn");
        // The code the server sent to the mail is typed back to pass the recovery.
        type(app, "layout_user_mailverify_vercode_eiv", AppRun.server().codeSentTo("s9@example.com"));
        app.press("layout_user_mailverify_confirm_btn");
        type(app, "layout_user_changepwd_inputpwd_eiv", "second12");
        type(app, "layout_user_changepwd_confirmpwd_eiv", "second12");
        app.press("layout_user_changepwd_confirm_btn");
        // Setting the new password returns to the login dialog, where it logs in.
        assertEquals("LoginDialog", dialog());
        type(app, "layout_login_pwd_eiv", "second12");
        app.press("layout_login_login_btn");
        later(app);
        assertTrue(lastJs(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','"));
    }

    @Test
    public void inputChecksStopBadAccountPasswordAndMail() {
        AppRun app = new AppRun();
        app.bridge(LOGIN);
        agree(app);
        type(app, "layout_login_account_eiv", "someone@example");
        type(app, "layout_login_pwd_eiv", "secret12");
        app.press("layout_login_login_btn");
        // An account with no dot after "@" is refused as a bad mail format.
        assertEquals(text(app, R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());
        type(app, "layout_login_account_eiv", "someone@example.com");
        type(app, "layout_login_pwd_eiv", "12345");
        app.press("layout_login_login_btn");
        // A five-character password is refused by the password format check.
        assertEquals(text(app, R.string.vsdk_login_password_format_error), ShadowToast.getTextOfLatestToast());
        app.press("layout_login_register_tv");
        type(app, "layout_register_username_eiv", "someone.example.com");
        type(app, "layout_register_pwd_eiv", "secret12");
        agree(app);
        app.press("layout_register_signup_btn");
        assertEquals(text(app, R.string.vsdk_login_email_format_error), ShadowToast.getTextOfLatestToast());
        // None of the bad inputs reached the server: no login, UID login or register call.
        assertEquals(0, count("user.login") + count("user.loginUID") + count("user.register"));
    }

    @Test
    public void facebookLoginThenGuestBindsAfterARefusedBind() throws Exception {
        AppRun app = new AppRun();
        // Another device, so its guest is a new one.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "s8-device");
        app.bridge(LOGIN);
        agree(app);
        // The Facebook test account is used for the next Facebook login the SDK starts.
        LoginManager.setTestAccount(new AccessToken("fb-token-a", "app", "fb-user-a", null));
        app.press("layout_login_facebook_iv");
        later(app);
        assertEquals(1, count("user.thirdLogin"));
        assertTrue(lastJs(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','"));
        relaunch();
        app.bridge(LOGIN);
        assertTrue(app.press("layout_quicklogin_switch_ll"));
        agree(app);
        app.press("layout_login_playnow_iv");
        later(app);
        app.press("layout_binding_facebook_iv");
        // Binding the guest to account a, which already has its own login, is refused with this
        // toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("already bound: facebook:"));
        LoginManager.setTestAccount(new AccessToken("fb-token-b", "app", "fb-user-b", null));
        app.press("layout_binding_facebook_iv");
        later(app);
        // Two bind calls went out: the refused one and the accepted one with account b.
        assertEquals(2, count("user.thirdBindGuest"));
        // After the accepted bind the user type reads 2.
        assertEquals(2, SdkUserInfo.getInstance().getUserType());
        assertTrue(lastJs(app).startsWith("javascript:UnlockGameSDKInterfaceCallbackOnSuccess('a','"));
    }

    @Test
    public void twitterAndNaverButtonsReachTheirLibrariesWhenTheServerSwitchesThemOn() throws Exception {
        // The server switches on every login type so the extra buttons show.
        AppRun.server().setPolicy("config.logintype", "login_type",
                Map.of("guest", 1, "facebook", 1, "google", 1, "twitter", 1, "naver", 1));
        AppRun app = new AppRun();
        // Fetches the login types with that policy; this has to settle before the login dialog
        // opens.
        LoginControl.getLoginType(app.activity);
        app.settle();
        app.bridge(LOGIN);
        agree(app);
        // Each button reaches its library, which reports a user cancel in a toast.
        assertTrue(app.press("layout_login_twitter_iv"));
        assertEquals("User cancels Twitter login", ShadowToast.getTextOfLatestToast());
        assertTrue(app.press("layout_login_naver_iv"));
        assertEquals("User cancels Naver login", ShadowToast.getTextOfLatestToast());
        // No third-party login call reached the server.
        assertEquals(0, count("user.thirdLogin"));
    }

    @Test
    public void fourTapsOnTheTitleShowTheLogAndCopyIt() {
        AppRun app = new AppRun();
        app.bridge(LOGIN);
        // Four presses on the title open the log screen.
        for (int i = 0; i < 4; i++) app.press("layout_login_login_tv");
        assertNotNull(view(app, "layout_loginfo_content_tv"));
        app.press("layout_loginfo_confirmcopy_btn");
        assertEquals(text(app, R.string.vsdk_copy_info_success), ShadowToast.getTextOfLatestToast());
        app.press("layout_loginfo_back_iv");
        // Back returns to the login form.
        assertNotNull(view(app, "layout_login_login_btn"));
    }

    @Test
    public void feedbackIsSentAndLeadsBackToLogin() {
        AppRun app = new AppRun();
        app.bridge(LOGIN);
        app.press("layout_login_feedback_tv");
        type(app, "layout_feedback_email_eiv", "player@example.com");
        ((EditText) view(app, "layout_feedback_content_et")).setText("The shop does not open");
        app.press("layout_feedback_submit_btn");
        // One feedback call is made, and the login form is shown again afterward.
        assertEquals(1, count("problem.feedback"));
        assertNotNull(view(app, "layout_login_login_btn"));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        AppRun app = new AppRun();
        app.bridge(LOGIN);
        // The terms and privacy links are pressed by their visible text, taken from the string
        // resources.
        app.press(text(app, R.string.vsdk_service_term_text));
        assertEquals("WebDialog", dialog());
        AppRun.topDialog().dismiss();
        app.press(text(app, R.string.vsdk_service_term_privacy));
        assertEquals("WebDialog", dialog());
    }
}
