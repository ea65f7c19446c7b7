package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command (not part of the test suite): launches the app under Robolectric with the server
 * stand-in, then plays the page's and the user's part. Each step of -Dapp.steps (separated by " ; ") is one of:
 * a bridge URL (unlockgamesdk://...), "press:<id name or text>" (a view of any window the app shows),
 * "type:<id name>=<text>", "code:<id name>=<mail or phone>" (types the code the stand-in last sent there),
 * "core:<method>:<arg>,<arg>" (a public Core call), "wait:<ms>" (lets the app's clock run on),
 * "permissions:grant|deny" (answers the open permission request), "back", "rotate", "leave", "return",
 * "open:<uri>" and "quit". It prints every URL the app loads into a WebView (javascript: calls as "js"),
 * each Activity it starts, each SDK dialog that opens with its texts, each toast and each callback.
 * -Dapp.server="<route> {json} ;; <route> {json}" sets the server stand-in's policy values before the start.
 */
public class StartApp extends AppTestBase {
    private AppRun app;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * getLastRequestedPermission keeps returning the same request after it is answered, so the
     * answered one is kept to avoid answering it twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Index into RecordingWebView.LOADED up to which URLs are already printed.
     */
    private int loaded;
    /**
     * Toast count already reported; only a higher count prints a toast.
     */
    private int shownToasts;
    /**
     * The dialog and its text at the last report, so a dialog is printed again only when it or its
     * text changes.
     */
    private Dialog last;
    private String lastText = "";

    @BeforeClass
    public static void serverPolicy() {
        // Entries are "<route> {json}" split on ";;". E.g. "customer.unread {\"unread_num\":3}"
        // becomes setPolicy("customer.unread", "unread_num", 3). An empty property gives one empty
        // entry, skipped below.
        for (String entry : System.getProperty("app.server", "").split(";;")) {
            // Splits at the first whitespace run only, so spaces inside the JSON stay.
            String[] parts = entry.trim().split("\\s+", 2);
            if (parts.length < 2) continue;
            List<Object> keyValues = new ArrayList<>();
            ((Map<?, ?>) value(JsonParser.parseString(parts[1]))).forEach((k, v) -> keyValues.addAll(Arrays.asList(k, v)));
            // setPolicy takes keys and values alternately. The JSON must be an object, or the cast
            // to Map fails.
            AppRun.server().setPolicy(parts[0], keyValues.toArray());
        }
    }

    /** A JSON value as a test passes it: maps, lists, strings, booleans, whole numbers as ints. */
    private static Object value(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), value(x.getValue())));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> l.add(value(x)));
            return l;
        }
        JsonPrimitive p = e.isJsonNull() ? null : e.getAsJsonPrimitive();
        // JSON null gives null, booleans stay booleans, and any other non-number is passed as its
        // string.
        if (p == null || !p.isNumber()) return p == null ? null : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        // 3.0 and 1E+3 have no fraction once trailing zeros go, so they become 3 and 1000; 2.5
        // stays a double. A whole number outside int range, like 3000000000, makes intValueExact
        // throw.
        return d.stripTrailingZeros().scale() <= 0 ? (Object) d.intValueExact() : d.doubleValue();
    }

    @Test
    public void start() throws Exception {
        app = new AppRun();
        say("started " + app.activity.getClass().getName() + ", page " + app.page().getUrl()
                + ", server calls " + AppRun.server().calls().size());
        report();
        String steps = System.getProperty("app.steps", "");
        // Steps are split on " ; " with its spaces, so a bare ";" inside a javascript: URL stays
        // part of its step.
        for (String step : steps.split(" ; ")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            say("> " + step);
            // A failing step is printed and the run goes on; report still runs after it.
            try {
                step(step);
            } catch (Throwable t) {
                say("failed: " + t);
            }
            report();
        }
    }

    private void step(String step) throws Exception {
        // Everything after the first colon. A step without one keeps the whole step here.
        String arg = step.substring(step.indexOf(':') + 1);
        // Splits at the first "=" only, so typed text may hold "=". A type or code step without
        // "=" fails at kv[1] and is printed as failed.
        String[] kv = arg.split("=", 2);
        if (step.startsWith("wait:")) {
            // Runs the main looper's clock forward, so delayed posts due within that time run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(arg)));
        } else if (step.startsWith("press:")) {
            say(app.press(arg) ? "pressed" : "no such button");
        } else if (step.startsWith("type:") || step.startsWith("code:")) {
            String text = step.startsWith("code:") ? AppRun.server().codeSentTo(kv[1]) : kv[1];
            say(text == null ? "no code sent to " + kv[1] : app.type(kv[0], text) ? "typed " + text : "no such field");
        } else if (step.startsWith("core:")) {
            String[] parts = arg.split(":", 2);
            // The -1 limit keeps trailing empty arguments: "a," gives "a" and "". A method with no
            // ":" gets no arguments.
            Object r = app.core(parts[0], parts.length > 1 ? parts[1].split(",", -1) : new String[0]);
            if (r != null) say("returned " + r);
        } else if (step.startsWith("permissions:")) {
            Activity a = top();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r == null || r == answered) {
                say("no permission request open");
                return;
            }
            answered = r;
            boolean grant = arg.equals("grant");
            // The application's permission state is set first, so a permission check inside the
            // callback agrees with the results passed to it.
            if (grant) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
            else shadowOf(a.getApplication()).denyPermissions(r.requestedPermissions);
            int[] results = new int[r.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
            say((grant ? "granted " : "denied ") + Arrays.toString(r.requestedPermissions) + " to " + a.getClass().getSimpleName());
        } else if (step.equals("back")) {
            // With a dialog open, the dialog gets the key before the Activity. Both down and up
            // are sent, since a handler may act on either.
            Window.Callback w = AppRun.topDialog() != null ? AppRun.topDialog() : top();
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("rotate")) {
            boolean land = app.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Flips only the orientation qualifier, then hands the new configuration to the
            // running Activity.
            RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
            app.controller.configurationChange(app.activity.getResources().getConfiguration());
            say("orientation " + (land ? "portrait" : "landscape"));
        } else if (step.equals("leave")) {
            // Same order as Android when the user leaves: focus lost, pause, state saved, stop.
            // Return reverses it.
            app.controller.windowFocusChanged(false).pause().saveInstanceState(new Bundle()).stop();
        } else if (step.equals("return")) {
            app.controller.restart().resume().windowFocusChanged(true);
        } else if (step.startsWith("open:")) {
            // Reaches the running game Activity through onNewIntent, not as a fresh start.
            app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
        } else if (step.equals("quit")) {
            app.activity.finish();
            app.controller.pause().stop().destroy();
            // Reports whether the app ended its own process while being destroyed.
            say("destroyed; process ended: " + ShadowProcess.wasKilled(Process.myPid()));
        } else {
            // Anything else is offered to the bridge as a URL.
            say(app.bridge(step) ? "taken by the bridge" : "left to the WebView");
        }
    }

    /** The newest Activity the app started that is not finishing, else GameActivity. */
    private Activity top() {
        // Newest first; Activities already finishing are skipped.
        for (int i = opened.size() - 1; i >= 0; i--) if (!opened.get(i).get().isFinishing()) return opened.get(i).get();
        return app.activity;
    }

    /** Prints what the last step made the app do. */
    private void report() throws Exception {
        app.settle();
        Intent i;
        // Drains every Activity started since the last report.
        while ((i = shadowOf(app.activity.getApplication()).getNextStartedActivity()) != null) {
            say("activity " + i.getAction() + " " + i.getDataString() + " " + (i.getComponent() == null ? "" : i.getComponent().getClassName()));
            // the app's own Activities (declared in its manifest, other than the game) are launched as Android would
            if (i.getComponent() != null && app.activity.getPackageManager().resolveActivity(i, 0) != null
                    && !i.getComponent().getClassName().equals(GameActivity.class.getName())) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().windowFocusChanged(true);
                opened.add(c);
                // Lets work posted during start-up run before the Activity's views are printed.
                app.settle();
                say(app.describe("activity " + c.get().getClass().getSimpleName() + (c.get().isFinishing() ? " (finished)" : ""),
                        c.get().getWindow().getDecorView()));
            }
        }
        // Activities that finished are taken through destroy once, so their onDestroy runs;
        // isDestroyed keeps it from running twice.
        for (ActivityController<? extends Activity> c : opened) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        for (; loaded < RecordingWebView.LOADED.size(); loaded++) {
            String url = RecordingWebView.LOADED.get(loaded);
            say((url.startsWith("javascript:") ? "js " : "web ") + url);
        }
        for (String p : new ArrayList<>(app.printed)) say("callback " + p);
        app.printed.clear();
        // Only the newest toast is printed, even if several were shown since the last report.
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            View v = ShadowToast.getLatestToast().getView();
            // A toast with its own view is read from that TextView; otherwise from the toast's
            // text.
            say("toast " + (v instanceof TextView ? ((TextView) v).getText() : ShadowToast.getTextOfLatestToast()));
        }
        Dialog d = AppRun.topDialog();
        String text = d == null ? "" : app.describe(d);
        if (d != null && (d != last || !text.equals(lastText))) say(text);
        // Printed once, on the first report after the last dialog closed.
        if (d == null && last != null) say("no dialog open");
        last = d;
        lastText = text;
    }

    private static void say(String s) {
        System.out.println("[app] " + s);
    }
}
