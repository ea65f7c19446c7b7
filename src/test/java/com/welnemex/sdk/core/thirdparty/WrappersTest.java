/*
 * Drives the SDK through AppRun against the in-process SdkServer, checking both what the game is
 * told (app.printed, in order) and what the server receives. Each test builds a fresh AppRun. The
 * reset method runs after each one and puts back every static setting the tests change. The login
 * test's assertions depend on the order of its calls. The Amazon test follows one purchase from
 * the store stub to the server's pay callback.
 */
package com.welnemex.sdk.core.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.pay.AmazonPayResultDb;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.info.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import sdkserver.SdkServer;

/** The wrappers' library gates, and an Amazon purchase through to the server's pay callback. */
public class WrappersTest extends AppTestBase {

    @After
    public void reset() throws Exception {
        // Static fields changed by a test stay set for later tests in the same JVM, so each one is
        // put back here.
        setAmazonKey("");
        TempState.defaultLoginChannel = "google";
        PurchasingService.resetTestState();
        TwitterAuthClient.setTestAccount(null);
        // A fresh install for the next test: no last login to offer.
        SharedPreferencesControl.clearAllKey(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gatesRunPresentLibraries() throws Exception {
        AppRun app = new AppRun();
        // Twitter's web login is off, so Twitter Kit signs in, and the server logs its token in.
        TwitterAuthClient.setTestAccount("tw-token");
        app.core("login", "twitter");
        assertTrue(app.printed.get(0), app.printed.get(0).startsWith("login onSuccess"));
        SdkServer.Call third = null;
        // Keeps the last user.thirdLogin call recorded. If there is none, third stays null and the
        // next line fails with a NullPointerException.
        for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals("user.thirdLogin")) third = c;
        assertEquals("twitter", third.params().get("open_type"));
        assertEquals("tw-token", third.params().get("authorize"));
        app.core("login", "naver");
        // Each login answer is appended to app.printed, so the Naver error is the second entry.
        assertEquals("login onError -1008 User cancels Naver login", app.printed.get(1));
        // Google is present: its sign-in screen starts, and its answer (cancelled) comes back.
        app.core("login", "google");
        // The test checks request code 9001, then feeds RESULT_CANCELED back with the same intent.
        // Settling lets that answer reach app.printed.
        ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadowOf(app.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        app.settle();
        // Three entries: the Twitter success, the Naver error and the Google cancel.
        assertEquals(3, app.printed.size());
        assertTrue(app.printed.get(2), app.printed.get(2).contains("sign in cancelled"));
    }

    @Test
    public void amazonPurchaseReachesServerPayCallback() throws Exception {
        // A game built for Amazon: its key is set, the Appstore is its channel, and start-up inits AmazonApi.
        AppRun app = new AppRun();
        setAmazonKey("amazon_test_key");
        TempState.defaultLoginChannel = "amazon";
        AmazonApi.getInstance().init(app.activity.getApplication());
        PurchasingService.setTestCatalogue(Map.of("gold_60", "{\"productType\":\"CONSUMABLE\",\"title\":\"60 Gold\"}"));
        // The receipt id pays for one purchase only, because the stub clears it when it is used.
        PurchasingService.setTestPurchase("amz-receipt-1");
        app.bridge("unlockgamesdk://login?interfaceName=a");
        // Clicks the first child of the terms view in the top dialog, then the play-now view, so a
        // login is done before payInApp.
        AppRun.find(AppRun.topDialog().getWindow().getDecorView(), ServiceTermView.class).getChildAt(0).performClick();
        assertTrue(app.press("layout_login_playnow_iv"));

        app.core("payInApp", "0.99", "USD", "game", "s1", "S1", "r1", "role", "5", "g60", "60 Gold", "d",
                "gold_60", "60 Gold", "cp-1", "ext");
        // The answer arrives through posted callbacks, so the test settles until something is
        // printed or 20 seconds pass. The size check below then catches both a timeout and a
        // second answer.
        long end = System.currentTimeMillis() + 20000;
        while (app.printed.isEmpty() && System.currentTimeMillis() < end) app.settle();

        assertEquals(1, app.printed.size());
        assertTrue(app.printed.get(0), app.printed.get(0).startsWith("payInApp onSuccess")
                && app.printed.get(0).contains("\"pay_type\":\"amazon\""));
        SdkServer.Call callback = null;
        for (SdkServer.Call c : AppRun.server().calls()) if (c.route().equals("pay.callback")) callback = c;
        assertTrue(callback != null && callback.signOk());
        assertEquals("amazon", callback.params().get("pay_type"));
        assertTrue(callback.params().get("original_json").contains("amz-receipt-1"));
        // No Amazon pay result is left in AmazonPayResultDb once the flow ends.
        assertTrue(new AmazonPayResultDb(app.activity).getPayResults().isEmpty());
    }

    /**
     * Writes the static GameConfig.amazonApiKey by reflection. The null target is allowed because
     * the field is static.
     */
    private static void setAmazonKey(String key) throws Exception {
        Field f = GameConfig.class.getDeclaredField("amazonApiKey");
        f.setAccessible(true);
        f.set(null, key);
    }
}
