/*
 * Robolectric tests that run GameActivity through the AppRun harness and check what the app does
 * across its lifecycle: key hashes logged at start, the remote game URL stored for the next start,
 * navigation and native JS dialogs and popup layers, pause/resume/destroy reaching the page and
 * SDK, results routed back to their flows, hidden system bars, float ball relayout, launch data
 * from new intents, and back handling. Each test starts a fresh AppRun and asserts on what it can
 * observe: Robolectric shadows, the log, the server's recorded calls and the javascript: URLs
 * loaded into the page. A test that sets the Google sign-in test account clears it in a finally
 * block.
 */
package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.adjust.sdk.Adjust;
import com.evtalix.connector.util.H5GameLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.MessageDigest;

import sdkserver.SdkServer;

/** The app's lifecycle jobs (its start and game page are AppStartTest's). */
public class AppJobsTest extends AppTestBase {

    /**
     * Returns true as soon as one log entry under the tag contains the substring, and false when
     * the tag has no such entry.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(part)) return true;
        return false;
    }

    /**
     * Returns the first recorded server call on the route, or null if it was never called.
     */
    private static SdkServer.Call call(String route) {
        for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals(route)) return c;
        return null;
    }

    /**
     * Reads the flags from the dialog's window when a dialog is given and from the activity's
     * window otherwise, so one helper checks either.
     */
    private static int uiFlags(Dialog dialog, Activity act) {
        return (dialog != null ? dialog.getWindow() : act.getWindow()).getDecorView().getSystemUiVisibility();
    }

    @Test
    public void keyHashesLoggedAtStart() throws Exception {
        AppRun app = new AppRun();
        // Robolectric's package has no signing certificate: give it one, then start as a fresh process (app log off)
        PackageInfo info = shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName());
        // Any bytes serve here: the expected hash below is computed from these same bytes.
        info.signatures = new Signature[]{new Signature("308201a2")};
        H5GameLog.setDebug(0);
        // Running the application's onCreate again repeats the start work, this time with the
        // package signature set above.
        app.activity.getApplication().onCreate();
        app.settle();
        // The expected log text is the SHA digest of the signature bytes, Base64-encoded without
        // line breaks, after "KeyHash: ".
        byte[] sha = MessageDigest.getInstance("SHA").digest(info.signatures[0].toByteArray());
        assertTrue(logged("FbKeystoreUtil", "KeyHash: " + Base64.encodeToString(sha, Base64.NO_WRAP)));
    }

    @Test
    public void remoteGameUrlStoredAndUsedAtNextStart() throws Exception {
        AppRun app = new AppRun();
        String url = "";
        // The URL is stored by a background request, so this polls up to 100 times, 50 ms apart
        // (about 5 s), and stops as soon as the value is non-empty.
        for (int i = 0; i < 100 && url.isEmpty(); i++, Thread.sleep(50)) {
            url = SharedPreferencesControl.getString(app.activity, "game_url", "");
        }
        assertNotNull("azLoginUrl fetched through the proxy", call("game/api/azLoginUrl"));
        // The stored URL is the server's base URL followed by game/index.html.
        assertEquals(AppRun.server().baseUrl() + "game/index.html", url);
        // A second AppRun stands for the next start, which must read the URL back from
        // SharedPreferences and log it.
        new AppRun();
        assertTrue(logged("H5GameLog", "SharedPreferences GameUrl : " + url));
    }

    @Test
    public void navigationStaysInViewAndJsDialogsAreNative() {
        AppRun app = new AppRun();
        String other = AppRun.server().baseUrl() + "game/other.html";
        // True means the WebViewClient took the URL itself, and the page's URL becoming it shows
        // the navigation stayed in the same WebView.
        assertTrue(app.bridge(other));
        assertEquals(other, app.page().getUrl());

        WebChromeClient chrome = shadowOf(app.page()).getWebChromeClient();
        // A no-op listener suffices; getResult shows whether the dialog confirmed.
        JsResult alert = new JsResult(r -> { });
        // Returning true means the app shows its own dialog, which must carry the alert text.
        assertTrue(chrome.onJsAlert(app.page(), other, "Saved", alert));
        assertTrue(app.describe(AppRun.topDialog()).contains("Saved"));
        assertTrue(app.press("OK"));
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(r -> { });
        // A confirm dialog carries the message and both Cancel and OK.
        assertTrue(chrome.onJsConfirm(app.page(), other, "Leave?", confirm));
        String shown = app.describe(AppRun.topDialog());
        assertTrue(shown.contains("Leave?") && shown.contains("Cancel"));
        assertTrue(app.press("OK"));
        assertTrue(confirm.getResult());

        // A popup window opens as a layer above the page, and back closes that layer alone.
        assertTrue(app.page().getSettings().supportMultipleWindows());
        ViewGroup layers = (ViewGroup) app.page().getParent();
        // Builds the Message as WebView hands it to onCreateWindow: a WebViewTransport as its
        // object, targeted at the main looper.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()), 0, app.page().new WebViewTransport());
        assertTrue(chrome.onCreateWindow(app.page(), false, true, open));
        app.settle();
        // Two children: the game page and the new popup layer on top of it.
        assertEquals(2, layers.getChildCount());
        // Records the javascript call count so the assert below can show back sent nothing to the
        // page.
        int sent = app.js().size();
        app.activity.onBackPressed();
        app.settle();
        assertEquals(1, layers.getChildCount());
        assertEquals(View.VISIBLE, app.page().getVisibility());
        assertEquals("the game's page is not told of a back that closed a layer", sent, app.js().size());
    }

    @Test
    public void lifecycleReachesPagesAndSdk() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        Dialog login = AppRun.topDialog();
        // Adjust must be resumed while the activity is in front, and paused once it leaves.
        assertTrue(Adjust.isTestResumed());
        app.controller.pause().stop();
        assertTrue(shadowOf(app.page()).wasOnPauseCalled());
        assertFalse(Adjust.isTestResumed());
        // restart, start, resume is the order Android uses when the activity returns.
        app.controller.restart().start().resume();
        assertTrue(shadowOf(app.page()).wasOnResumeCalled());
        assertTrue(Adjust.isTestResumed());
        // The login dialog must survive the round trip.
        assertTrue(login.isShowing());
    }

    @Test
    public void resultsReachTheirFlows() throws Exception {
        AppRun app = new AppRun();
        // AppRun.core parses the strings to the parameter types of the matching Core method and
        // fills in a printing listener.
        app.core("requestPermissions", "7300", Manifest.permission.CAMERA, "camera", "false");
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grant result 0 is PERMISSION_GRANTED for request code 7300.
        app.activity.onRequestPermissionsResult(7300, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        app.settle();
        // The trailing space is one argument to onSuccess whose text is empty.
        assertEquals("[requestPermissions onSuccess ]", app.printed.toString());

        // Google sign-in screen: its result comes back through GameActivity.onActivityResult
        app.bridge("unlockgamesdk://login?interfaceName=g");
        // The first child of the terms view is clicked before the Google button is pressed.
        AppRun.find(AppRun.topDialog().getWindow().getDecorView(), ServiceTermView.class).getChildAt(0).performClick();
        app.press("layout_login_google_iv");
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // 9001 is the request code the sign-in screen is started with.
        assertEquals(9001, started.requestCode);
        // The returned result then carries this ID token; finally clears the account so later
        // tests see none.
        GoogleSignIn.setTestAccount("a@example.com", "google-id-token");
        try {
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
            app.settle();
        } finally {
            GoogleSignIn.setTestAccount(null, null);
        }
        // The token from the result must reach user.thirdLogin as its authorize parameter.
        assertEquals("google-id-token", call("user.thirdLogin").params().get("authorize"));
    }

    @Test
    public void systemBarsStayHidden() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        Dialog login = AppRun.topDialog();
        // Flags are cleared on both windows so the asserts show the app set them again.
        login.getWindow().getDecorView().setSystemUiVisibility(0);
        app.activity.getWindow().getDecorView().setSystemUiVisibility(0);
        app.activity.onWindowFocusChanged(true);
        assertTrue((uiFlags(null, app.activity) & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue((uiFlags(login, app.activity) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        app.activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // A touch down at (1,1) must also bring the immersive flags back.
        app.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue((uiFlags(null, app.activity) & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void configurationChangeLaysBallOutAgain() throws Exception {
        AppRun app = new AppRun();
        assertTrue((Boolean) app.core("showFloatBall"));
        View ball = null;
        // The ball is found as the global window of type TYPE_APPLICATION_PANEL; if several match,
        // the last one is kept.
        for (View v : WindowInspector.getGlobalWindowViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) ball = v;
        }
        // a tap on the right half docks the ball on the right
        View logo = ball.findViewById(R.id.view_floatball_logo_ib);
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        app.settle();
        // Switches the resources to landscape before dispatching the configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.configurationChange(app.activity.getResources().getConfiguration());
        int width = app.activity.getResources().getDisplayMetrics().widthPixels;
        // Docked on the right, the ball's x after relayout equals the new display width.
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    @Test
    public void newIntentKeepsLaunchData() throws Exception {
        AppRun app = new AppRun();
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("unlockgame://open?jump_type=page&jump_value=shop")));
        // The launch data is read back through Core and checked by its text form.
        String info = String.valueOf(app.core("getAppLaunchDataInfo"));
        assertTrue(info, info.contains("jumpType=page") && info.contains("jumpValue=shop"));
    }

    @Test
    public void destroyTearsDownAndEndsProcess() {
        AppRun app = new AppRun();
        app.bridge("unlockgamesdk://login?interfaceName=a");
        Dialog login = AppRun.topDialog();
        // The process must still be alive before destroy, so the kill below comes from destroy.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.controller.pause().stop().destroy();
        assertTrue(shadowOf(app.page()).wasDestroyCalled());
        assertFalse(login.isShowing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backGoesBackElseTellsPage() {
        AppRun app = new AppRun();
        // With no history, back is passed to the page as a javascript call.
        app.activity.onBackPressed();
        assertTrue(app.js().contains("javascript:UnlockGameSDKOnBackPressed()"));
        shadowOf(app.page()).setCanGoBack(true);
        int calls = app.js().size();
        // With history, back steps the WebView back once and sends no javascript call.
        app.activity.onBackPressed();
        assertEquals(1, shadowOf(app.page()).getGoBackInvocations());
        assertEquals(calls, app.js().size());
    }
}
