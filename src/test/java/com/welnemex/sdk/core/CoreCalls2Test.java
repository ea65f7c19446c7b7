package com.welnemex.sdk.core;

import static com.welnemex.sdk.core.CoreCallsTest.last;
import static com.welnemex.sdk.core.CoreCallsTest.lastCall;
import static com.welnemex.sdk.core.CoreCallsTest.logged;
import static com.welnemex.sdk.core.CoreCallsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.evtalix.connector.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.welnemex.sdk.component.PermissionActivity;
import com.welnemex.sdk.component.RecordScreenService;
import com.welnemex.sdk.core.CoreCallsTest.Got;
import com.welnemex.sdk.core.control.RecordScreenControl;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.proxy.ProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** More of Core's public calls that a game makes and this app does not, on the running app's Core. */
public class CoreCalls2Test extends AppTestBase {

    @Before
    public void mark() {
        CoreCallsTest.from = AppRun.server().calls().size();
    }

    /**
     * Undoes what tests change: server policies, the share-completion flag set by
     * setTestShareCompletes, debug mode and the listener. Without this, later tests would inherit
     * them.
     */
    @After
    public void reset() throws Exception {
        AppRun.server().resetTestState();
        WXAPIFactory.resetTestState();
        AppRun.core().setDebug(false);
        AppRun.core().setCustomerRedPointListener(null);
    }

    /**
     * Looks through the root view of every window WindowManagerGlobal holds, since the ball's logo
     * is searched for outside the Activity's own view tree. Returns null when no window has it.
     */
    private static View ball(AppRun app) {
        for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = app.findByName(WindowManagerGlobal.getInstance().getRootView(n), "view_floatball_logo_ib");
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void floatBallSwitches() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        assertEquals(true, app.core("showFloatBall"));
        assertEquals(true, app.core("isShowFloatBall"));
        // isShown also checks the ancestors' visibility, so hiding must actually take the view off
        // screen, not only change what isShowFloatBall reports.
        assertTrue(ball(app).isShown());
        app.core("hideFloatBall");
        assertEquals(false, app.core("isShowFloatBall"));
        assertFalse(ball(app).isShown());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        AppRun app = new AppRun();
        app.core("quickLogin", "guest");
        app.core("feedBackDialogPopUp");
        // The email field is an EditInputView, so AppRun.find is used to reach the EditText inside
        // it. The content field is a plain EditText.
        AppRun.find(view(app, "layout_feedback_email_eiv"), android.widget.EditText.class).setText("a@example.com");
        ((android.widget.EditText) view(app, "layout_feedback_content_et")).setText("It crashes");
        assertTrue(app.press("layout_feedback_submit_btn"));
        // The submit sends a problem.feedback request whose values include both the typed content
        // and the email.
        assertTrue(lastCall("problem.feedback").containsValue("It crashes"));
        assertTrue(lastCall("problem.feedback").containsValue("a@example.com"));
        assertEquals("Submitted. Thank you.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePopUpsAndFacebookAndTwitterShares() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        Activity act = app.activity;
        Got<String> got = new Got<>();
        // Each share dialog's entries are found by their label text, and the click goes to the
        // label's parent view.
        core.shareLinkDialogPopUp(act, AppRun.server().baseUrl(), null, "T", "C", "#tag", "ext", got);
        ((View) view(app, "Facebook").getParent()).performClick();
        app.settle();
        assertEquals(List.of("cancel"), got.said);
        core.shareTextDialogPopUp(act, "hello", "#tag", got);
        // The text share lists no Facebook entry, while Twitter is still offered.
        assertNull("Facebook takes no plain text", view(app, "Facebook"));
        ((View) view(app, "Twitter").getParent()).performClick(); // Twitter Kit's composer is closed without tweeting
        app.settle();
        assertEquals(List.of("cancel", "cancel"), got.said);
        File image = new File(act.getCacheDir(), "a.png");
        File video = new File(act.getCacheDir(), "a.mp4");
        Files.write(image.toPath(), new byte[]{1});
        Files.write(video.toPath(), new byte[]{1});
        core.sharePhotoDialogPopUp(act, image, "C", "#tag", got);
        assertNotNull(view(app, "WeChat chat"));
        ((View) view(app, "More").getParent()).performClick(); // the system share sheet gets the photo through the FileProvider
        app.settle();
        // The system share sheet is started as a chooser carrying the SEND intent in EXTRA_INTENT.
        // The photo is attached as a content URI rather than a file path.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        core.shareVedioDialogPopUp(act, video, image, "T", "C", "#tag", got);
        // The video share offers Messenger but no WeChat chat entry.
        assertNull(view(app, "WeChat chat"));
        assertNotNull(view(app, "Messenger"));

        // the Facebook and Twitter stand-ins' sheets are closed without posting
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Got<String> shares = new Got<>();
        core.twComposeTweets(act, "hi", bmp, new String[]{"#a"}, false, shares);
        app.settle();
        // The index is 1 because the Twitter entry pressed during the text share above showed the
        // first draft.
        Intent draft = TweetComposer.getShownDrafts().get(1);
        // The hashtags are appended to the text after a space: "hi" and "#a" give "hi #a".
        assertEquals("hi #a", draft.getStringExtra(Intent.EXTRA_TEXT));
        // The bitmap is written to a file and attached as the stream, and that file must not be
        // empty.
        assertTrue(new File(((android.net.Uri) draft.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        core.fbShareLink(act, 0, AppRun.server().baseUrl(), "#tag", shares);
        core.fbSharePhoto(act, 0, "#tag", List.of(bmp), shares);
        core.fbSharePhoto(act, 0, List.of(image), "#tag", shares);
        core.fbShareVideo(act, 0, "T", "D", bmp, video, "#tag", shares);
        core.fbShareMedia(act, 0, List.of(bmp), List.of(video), "#tag", shares);
        app.settle();
        // One "cancel" comes from the tweet and five from the Facebook calls, in the order they
        // were made.
        assertEquals(List.of("cancel", "cancel", "cancel", "cancel", "cancel", "cancel"), shares.said);
    }

    @Test
    public void weChatSharesAnsweredThroughTheAppsEntryActivity() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        Activity act = app.activity;
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String url = AppRun.server().baseUrl();
        // Each share gets a new Got, so each answer is checked on its own.
        List<Consumer<Got<String>>> shares = List.of(
                g -> core.wxShareText(act, 0, "hi", g),
                g -> core.wxShareImage(act, 0, bmp, g),
                g -> core.wxShareWebpage(act, 1, url, "tag", "T", "D", bmp, g),
                g -> core.wxShareMusic(act, 0, url, url, "T", "D", bmp, g),
                g -> core.wxShareVideo(act, 0, url, "T", "D", bmp, g),
                g -> core.wxShareMiniProgram(act, 0, url, "gh_1", "pages/a", "T", "D", bmp, g));
        WXAPIFactory.setTestShareCompletes();
        ActivityController<WXEntryActivity> entry = null;
        for (Consumer<Got<String>> share : shares) {
            Got<String> got = new Got<>();
            share.accept(got);
            // WeChat answers with an Intent to the app's WXEntryActivity, which hands it to Core through UnlockGame
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            // Only the first answer builds the Activity, and it finishes after handing the answer
            // over. Later answers are delivered through newIntent to that same controller and are
            // each expected to report "cancel".
            if (entry == null) {
                entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
                assertTrue(got.said.toString(), last(got.said).startsWith("ok text"));
                assertTrue(entry.get().isFinishing());
            } else {
                entry.newIntent(answer);
                assertEquals(List.of("cancel"), got.said);
            }
        }
    }

    @Test
    public void screenRecording() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        assertTrue(core.recordScreenInit(app.activity, null));
        // The system capture intent is built only to compare its component with the one
        // recordScreenStart asks for.
        Intent capture = ((MediaProjectionManager) app.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        core.recordScreenStart(app.activity);
        ShadowActivity.IntentForResult ask = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(capture.getComponent(), ask.intent.getComponent());
        // Declining the capture consent must not start RecordScreenService.
        shadowOf(app.activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app.activity).getNextStartedService());

        core.recordScreenStart(app.activity);
        ask = shadowOf(app.activity).getNextStartedActivityForResult();
        Bundle token = new Bundle();
        // A plain Binder is placed under the media-projection extra key as the token of an
        // accepted consent.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(app.activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(token));
        // Robolectric does not run started services by itself, so the service is built from the
        // started Intent and given onCreate and onStartCommand (flags 0, startId 1).
        Robolectric.buildService(RecordScreenService.class, shadowOf(app.activity).getNextStartedService()).create().startCommand(0, 1);
        // The recorder is read through reflection from a static field, which is why get takes
        // null.
        Field f = RecordScreenControl.class.getDeclaredField("recorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recorder.getOutputPath().startsWith(app.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()));
        // Pausing and resuming the Activity pauses and resumes the recording, which is checked
        // through the BlackLog lines.
        app.controller.pause();
        assertTrue(logged("BlackLog", "doPauseRecord -> paused"));
        app.controller.resume();
        assertTrue(logged("BlackLog", "doResumeRecord -> recording"));
        core.recordScreenStop(app.activity);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void splash() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        // Both generated bitmaps match the screen size that ScreenUtil reports.
        Bitmap splash = core.makeSplashBitmap(app.activity);
        assertEquals(ScreenUtil.getScreenWidth(), splash.getWidth());
        assertEquals(ScreenUtil.getScreenHeight(), core.makeSplashPermissionTipsBitmap(app.activity).getHeight());

        List<String> finished = new ArrayList<>();
        core.splashPopUp(app.activity, 1000, () -> finished.add("default"));
        Dialog shown = AppRun.topDialog();
        assertTrue(shown.isShowing());
        // Moving the main looper's clock forward by the full 1000 ms closes the splash dialog and
        // runs the callback once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shown.isShowing());
        assertEquals(List.of("default"), finished);

        core.splashPopUp(app.activity, 1000, com.evtalix.connector.R.raw.main_bg, () -> finished.add("res id"));
        shown = AppRun.topDialog();
        // Closing the splash early hides it; the final list shows that its callback was still
        // recorded.
        core.splashRecoUp(app.activity);
        assertFalse(shown.isShowing());
        // An image name with no matching resource still shows a splash, and its callback runs
        // after the time runs out.
        core.splashPopUp(app.activity, 1000, "no_such_picture", () -> finished.add("res name"));
        assertTrue(AppRun.topDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("default", "res id", "res name"), finished);
    }

    @Test
    public void permissionRequests() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        String[] camera = {Manifest.permission.CAMERA};
        Got<String> viaActivity = new Got<>();
        // This overload asks for the permission through a separate PermissionActivity, which the
        // test then builds from the started Intent.
        core.requestPermissions(app.activity, camera, viaActivity);
        Intent request = shadowOf(app.activity).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // The result comes with request code 7103 and -1 (PERMISSION_DENIED); the request is
        // reported as "cancel" and PermissionActivity finishes.
        permissions.onRequestPermissionsResult(7103, camera, new int[]{-1});
        assertEquals(List.of("cancel"), viaActivity.said);
        assertTrue(permissions.isFinishing());

        Got<String> viaGame = new Got<>();
        // With code 7200, the request is made on the game Activity itself. No result arrives until
        // that Activity's onRequestPermissionsResult runs.
        core.requestPermissions(app.activity, 7200, camera, "to scan codes", false, viaGame);
        assertTrue(viaGame.said.isEmpty());
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result 0 (PERMISSION_GRANTED), after the grant, gives "ok " followed by empty text.
        app.activity.onRequestPermissionsResult(7200, camera, new int[]{0});
        assertEquals(List.of("ok "), viaGame.said);
    }

    @Test
    public void localNotification() throws Exception {
        AppRun app = new AppRun();
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon is passed as the string form of a drawable id; a successful post returns true.
        assertEquals(true, app.core("sendLocalNotification", String.valueOf(android.R.drawable.ic_dialog_info), "Gift", "Come back"));
        assertEquals("Gift", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        // With notifications turned off, the call returns false and no second notification is
        // posted, so the count stays 1.
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(false, app.core("sendLocalNotification", String.valueOf(android.R.drawable.ic_dialog_info), "Gift", "Again"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void customerServiceRedPoint() throws Exception {
        AppRun app = new AppRun();
        List<Integer> unread = new ArrayList<>();
        AppRun.core().setCustomerRedPointListener(unread::add);
        AppRun.server().setPolicy("customer.unread", "unread_num", 3);
        app.core("quickLogin", "guest");
        app.core("reportRoleEnter", "Game", "s1", "S1", "r1", "R1", "3");
        assertEquals(List.of(3), unread);
        // opening the service page reads the messages
        app.core("openCustomerServicePage");
        assertEquals(List.of(3, 0), unread);
    }

    @Test
    public void translationThroughTheServiceTheConfigNames() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        List<Boolean> available = new ArrayList<>();
        // Initialization reports the translation service as available, which is delivered once the
        // app settles.
        core.translateInit(app.activity, available::add);
        app.settle();
        assertEquals(List.of(true), available);
        // onSuccess is overridden to join the returned texts with "|", so a single entry shows
        // each translation in order.
        Got<String[]> got = new Got<String[]>() {
            @Override public void onSuccess(String[] texts) { said.add("ok " + String.join("|", texts)); }
        };
        core.translateText(app.activity, new String[]{"hello", "world"}, "fr", got);
        app.settle();
        assertEquals(List.of("ok [fr] hello|[fr] world"), got.said);
    }

    @Test
    public void debugSwitch() throws Exception {
        AppRun app = new AppRun();
        Core core = AppRun.core();
        core.setDebug(true);
        // With debug on, a pause followed by a resume shows the debug-mode toast.
        app.controller.pause().resume();
        assertEquals("当前为调测模式，请在正式上线前进行调整~", ShadowToast.getTextOfLatestToast());
        app.core("hideFloatBall");
        // In debug mode, hideFloatBall starts ProxyActivity; with debug off, the same call starts
        // no Activity.
        assertEquals(ProxyActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        core.setDebug(false);
        app.core("hideFloatBall");
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
