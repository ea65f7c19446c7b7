package com.welnemex.sdk.core.layout;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** screens2 scratch runner (temporary): StartApp steps plus policy:, tick:, type:. */
public class Scratch2Run extends AppTestBase {

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("app.steps", "");
        String[] all = steps.split(" ; ");
        int i = 0;
        for (; i < all.length && all[i].trim().startsWith("policy:"); i++) policy(all[i].trim().substring(7));
        AppRun app = new AppRun();
        say("started, server calls " + AppRun.server().calls().size());
        int js = 0, calls = AppRun.server().calls().size();
        Dialog last = null;
        String lastText = "";
        for (; i < all.length; i++) {
            String step = all[i].trim();
            if (step.isEmpty()) continue;
            say("> " + step);
            try {
                if (step.startsWith("press:")) {
                    say(app.press(step.substring(6)) ? "pressed" : "no such button");
                } else if (step.startsWith("policy:")) {
                    policy(step.substring(7));
                } else if (step.startsWith("parent:")) {
                    ((View) app.findByName(root(app), step.substring(7)).getParent()).performClick();
                    app.settle();
                    android.content.Intent it = org.robolectric.Shadows.shadowOf(app.activity).getNextStartedActivity();
                    say("started " + it + (it != null ? " extras " + it.getExtras() : ""));
                } else if (step.startsWith("tick:")) {
                    ((ViewGroup) app.findByName(root(app), step.substring(5))).getChildAt(0).performClick();
                    app.settle();
                } else if (step.startsWith("type:")) {
                    String[] kv = step.substring(5).split("=", 2);
                    View v = app.findByName(root(app), kv[0]);
                    AppRun.find(v, EditText.class).setText(kv[1]);
                } else if (step.startsWith("core:")) {
                    String[] parts = step.substring(5).split(":", 2);
                    String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
                    Object r = app.core(parts[0], args);
                    if (r != null) say("returned " + r);
                } else {
                    say(app.bridge(step) ? "taken by the bridge" : "left to the WebView");
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                say("failed: " + t);
            }
            List<String> j = app.js();
            for (; js < j.size(); js++) say("js " + j.get(js));
            for (String p : new ArrayList<>(app.printed)) say("callback " + p);
            app.printed.clear();
            List<sdkserver.SdkServer.Call> c = AppRun.server().calls();
            for (; calls < c.size(); calls++) say("server " + c.get(calls).route());
            Dialog d = AppRun.topDialog();
            String text = d == null ? "" : app.describe(d);
            if (d != null && (d != last || !text.equals(lastText))) say(text);
            if (d == null && last != null) say("no dialog open");
            last = d;
            lastText = text;
        }
    }

    private static View root(AppRun app) {
        Dialog d = AppRun.topDialog();
        return d != null ? d.getWindow().getDecorView() : app.activity.getWindow().getDecorView();
    }

    private static void policy(String spec) {
        String[] parts = spec.split(":", 2);
        List<Object> kv = new ArrayList<>();
        for (String p : parts[1].split(",(?=[a-z_]+=)")) {
            String[] e = p.split("=", 2);
            kv.add(e[0]);
            Object v = e[1];
            if (e[1].matches("-?\\d+")) v = Integer.parseInt(e[1]);
            else if (e[1].startsWith("[") || e[1].startsWith("{")) v = new com.google.gson.Gson().fromJson(e[1], Object.class);
            kv.add(v);
        }
        AppRun.server().setPolicy(parts[0], kv.toArray());
    }

    private static void say(String s) {
        System.out.println("[app] " + s);
    }
}
