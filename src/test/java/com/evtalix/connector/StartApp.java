package com.evtalix.connector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (not part of the test suite): launches the app under Robolectric with the server
 * stand-in, then plays the page's part. Each step of -Dapp.steps (separated by " ; ") is one of: a bridge
 * URL (unlockgamesdk://...), "press:<id name or text>" (a button of the open dialog), "core:<method>:<arg>,<arg>"
 * (a public Core call), or "wait:<ms>" (lets the app's clock run on). It prints every javascript: call the app
 * loads into the page, each SDK dialog that opens with its texts, each toast, and each Activity of the app
 * started from outside (launched here).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        AppRun app = new AppRun();
        say("started " + app.activity.getClass().getName() + ", page " + app.page().getUrl()
                + ", server calls " + AppRun.server().calls().size());
        int js = 0;
        int shownToasts = 0;
        Dialog last = null;
        String last_text = "";
        String steps = System.getProperty("app.steps", "");
        for (String step : steps.split(" ; ")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            say("> " + step);
            try {
                if (step.startsWith("wait:")) {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                            .idleFor(java.time.Duration.ofMillis(Long.parseLong(step.substring(5))));
                    app.settle();
                } else if (step.startsWith("press:")) {
                    say(app.press(step.substring(6)) ? "pressed" : "no such button");
                } else if (step.startsWith("core:")) {
                    String[] parts = step.substring(5).split(":", 2);
                    String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
                    Object r = app.core(parts[0], args);
                    if (r != null) say("returned " + r);
                } else {
                    say(app.bridge(step) ? "taken by the bridge" : "left to the WebView");
                }
                launchStartedAppActivities(app);
            } catch (Throwable t) {
                say("failed: " + t);
            }
            List<String> calls = app.js();
            for (; js < calls.size(); js++) say("js " + calls.get(js));
            for (String p : new ArrayList<>(app.printed)) say("callback " + p);
            if (ShadowToast.shownToastCount() > shownToasts) {
                shownToasts = ShadowToast.shownToastCount();
                say("toast " + ShadowToast.getTextOfLatestToast());
            }
            app.printed.clear();
            Dialog d = AppRun.topDialog();
            String text = d == null ? "" : app.describe(d);
            if (d != null && (d != last || !text.equals(last_text))) say(text);
            if (d == null && last != null) say("no dialog open");
            last = d;
            last_text = text;
        }
    }

    /**
     * Robolectric only records started Activities; those of the app's own package (WeChat's answer to
     * its wxapi.WXEntryActivity) are created here, as the system would.
     */
    private static void launchStartedAppActivities(AppRun app) throws Exception {
        String pkg = app.activity.getPackageName();
        Intent started;
        while ((started = Shadows.shadowOf(app.activity.getApplication()).getNextStartedActivity()) != null) {
            ComponentName c = started.getComponent();
            if (c != null && c.getPackageName().equals(pkg) && c.getClassName().startsWith(pkg + ".")) {
                say("activity " + c.getClassName());
                Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), started).setup();
                app.settle();
            }
        }
    }

    private static void say(String s) {
        System.out.println("[app] " + s);
    }
}
