/*
 * Checks that RequestControl reports each request through exactly one of onSuccess, onError or
 * onCancel, delivered on the main looper. One test walks five cases in turn: a real config request
 * with a loading dialog, a server failure envelope, a closed port, an HTTP 500 from a local
 * HttpServer, and a request cancelled while that server holds it. recorder clears the shared list
 * and tags any callback that arrives off the main thread. one pumps the main looper until a result
 * comes, keeps pumping a while, then fails if more than one arrived.
 */
package com.welnemex.sdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.evtalix.connector.AppTestBase;
import com.sun.net.httpserver.HttpServer;
import com.welnemex.sdk.core.data.entity.GameEntity;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.data.entity.InitConfigEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/** RequestControl gives each request exactly one callback, on the main thread. */
public class RequestControlTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final RequestControl control = RequestControl.getInstance();

    @Test
    public void eachRequestGetsOneCallbackOnTheMainThread() throws Exception {
        // success through the loading-view variant: the loading dialog is gone when the body arrives
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        control.doPostAndLoadingView(act, new InitConfigEntity.Request(ctx), recorder(got));
        // Read right after the call, before the looper runs, so it is the dialog the loading
        // variant opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(one(got).startsWith("success {\"state\":1"));
        // one has pumped the looper until the body arrived, so the dialog must already be
        // dismissed by then.
        assertFalse(loading.isShowing());

        // the server answers a failure state: still the body, the caller reads the envelope
        control.doPost(request(IConfig.getApiHost() + "index.php?ct=nosuch&ac=route"), recorder(got));
        // substring(8) strips the "success " prefix the recorder adds, leaving the raw body; a
        // failure state still goes to onSuccess, and its error message names the unknown route
        // nosuch.route.
        assertTrue(one(got), new BaseEntity.Response(got.get(0).substring(8)).getErrorMsg().contains("nosuch.route"));

        // a closed port and an HTTP error status are network errors
        int closed;
        // Port 0 lets the OS pick a free port; closing the socket at once leaves that port with
        // nothing listening, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        control.doPost(request("http://127.0.0.1:" + closed + "/"), recorder(got));
        assertEquals("error -1001", one(got));

        final CountDownLatch hold = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // /slow waits on the latch for up to ten seconds and then answers 200; every other
            // path answers 500 at once, because a zero wait returns immediately.
            boolean slow = ex.getRequestURI().getPath().equals("/slow");
            try {
                hold.await(slow ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // answer anyway
            }
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(slow ? 200 : 500, -1);
            ex.close();
        });
        // A cached pool means a /slow exchange held on the latch does not block the server's other
        // requests.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            control.doPost(request(base + "500"), recorder(got));
            assertEquals("error -1001", one(got));

            // cancelled while the server still holds it
            Call call = control.doPost(request(base + "slow"), recorder(got));
            // Gives the request time to reach the server and block there, so the cancel hits an
            // in-flight call.
            Thread.sleep(200);
            control.cancelRequest(call);
            // The aborted connection must produce only onCancel and no onError; one would fail on
            // a second callback.
            assertEquals("cancel", one(got));
        } finally {
            // Releasing the latch in finally frees the held handler thread so stop can finish even
            // after a failed assertion.
            hold.countDown();
            http.stop(0);
        }
    }

    /** A real entity (the uuid request) sent to the given URL. */
    private BaseEntity.Request request(final String url) {
        // Overrides only the URL, so the parameters and signing stay those of a real request.
        return new GameEntity.InitRequest(ctx) {
            @Override
            public String getRequestUrl() {
                return url;
            }
        };
    }

    private static ISDK.Callback<String> recorder(final List<String> got) {
        // Clearing here means each one(got) sees only the callbacks of the request this recorder
        // was made for.
        got.clear();
        return new ISDK.Callback<String>() {
            @Override public void onSuccess(String body) { add("success " + body); }
            @Override public void onError(ErrorInfo e) { add("error " + e.getState()); }
            @Override public void onCancel() { add("cancel"); }

            private void add(String what) {
                // Tagging an off-main-thread call changes the recorded string, so the string
                // assertions fail for it.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? what : "off main thread: " + what);
            }
        };
    }

    /** Runs the main looper until a callback came, then a while longer; exactly one must have come. */
    private static String one(List<String> got) throws InterruptedException {
        // Waits up to ten seconds for the first callback, idling the looper every 10 ms so posted
        // callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Then about 200 ms more of idling, so a late second callback is caught by the size check.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The list is the failure message, so a failure shows every callback received.
        assertEquals(got.toString(), 1, got.size());
        return got.get(0);
    }
}
