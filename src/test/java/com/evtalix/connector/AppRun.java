package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalix.connector.webview.H5WebView;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

/**
 * Runs the app as the start command and the tests do: the server stand-in on 127.0.0.1:18080 (also the
 * proxy for GameApplication's fixed REQUEST_URL), GameApplication and GameActivity from the manifest, and
 * the page's part of the bridge.
 */
public class AppRun {
    /**
     * The same port is used as the http proxy port and in URLs the tests expect.
     */
    public static final int PORT = 18080;
    private static SdkServer server;

    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    public final List<String> printed = new ArrayList<>();

    /**
     * Synchronized and started once per JVM; every AppRun and test class shares this server.
     */
    public static synchronized SdkServer server() {
        if (server == null) {
            try {
                server = SdkServer.start(PORT);
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            // The standard Java http proxy properties send plain-HTTP requests through the test
            // server, which sees every call.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(PORT));
        }
        return server;
    }

    public AppRun() {
        // Called before the activity is built, so the SDK's first requests find the server.
        server();
        // Cleared per run, so js() and pageUrl() see only this run's loads.
        RecordingWebView.LOADED.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** The level-0 page: the H5WebView inside bvF. */
    public H5WebView page() {
        return find(activity.bvF, H5WebView.class);
    }

    /** Hands a bridge URL to the page's WebViewClient, as the page loading it would. */
    public boolean bridge(String url) {
        WebView view = page();
        boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        settle();
        return taken;
    }

    /** The javascript: calls loaded into the page so far. */
    public List<String> js() {
        List<String> out = new ArrayList<>();
        // Copied under LOADED's monitor, keeping the load order.
        synchronized (RecordingWebView.LOADED) {
            for (String u : RecordingWebView.LOADED) if (u.startsWith("javascript:")) out.add(u);
        }
        return out;
    }

    /** Runs the main looper until the SDK's background requests and their posts have finished. */
    public void settle() {
        // Returns once the main looper is idle and no new server call or WebView load has come for
        // 400 ms, or after 8 s at most.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 8000;
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Background work shows only as new server calls or loads, so their total count stands
            // for progress.
            int now = server().calls().size() + RecordingWebView.LOADED.size();
            if (now != seen || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                break;
            }
            // Sleeps 20 ms so background threads can run between checks.
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
    }

    /** The SDK dialog on top, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the most recently shown dialog, skipping dismissed ones.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The roots of the windows the app shows: the top dialog first, then the newest window first. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>(WindowInspector.getGlobalWindowViews());
        // getGlobalWindowViews lists the oldest window first; reversing puts the newest first.
        Collections.reverse(roots);
        roots.removeIf(r -> !r.isShown());
        // The top dialog is put first even though its root may also be in the list.
        if (topDialog() != null) roots.add(0, topDialog().getWindow().getDecorView());
        return roots;
    }

    /** The view of any window (top first) whose id name or text is given, or null. */
    public View findAnywhere(String what) {
        for (View root : windows()) {
            View v = findByName(root, what);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Clicks the view whose id name or text is given (a label found by its text: its nearest clickable
     * parent), or taps it as a finger does (touch down, up) where a click does nothing.
     */
    public boolean press(String what) {
        View v = findAnywhere(what);
        if (v == null) return false;
        View p = v;
        while (!p.isClickable() && p.getParent() instanceof View) p = (View) p.getParent();
        // A view matched by its id name is pressed itself; only a text match is replaced by its
        // clickable parent.
        if (p.isClickable() && !what.equals(idName(v))) v = p;
        // performClick is false when no click listener is set, so a centered touch down and up 50
        // ms later is sent instead.
        if (!v.performClick()) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
        settle();
        return true;
    }

    /** Sets the text of the EditText that is, or sits inside, the named view. */
    public boolean type(String what, String text) {
        View v = findAnywhere(what);
        // The EditText may be the named view itself or its first EditText descendant.
        EditText e = v == null ? null : find(v, EditText.class);
        if (e == null) return false;
        e.setText(text);
        settle();
        return true;
    }

    public View findByName(View root, String what) {
        // Id names match at any visibility; text matches only on shown TextViews.
        if (what.equals(idName(root)) || (root instanceof TextView && root.isShown()
                && what.contentEquals(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findByName(g.getChildAt(i), what);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** One line per visible text of a dialog: its class, then "id: text". */
    public String describe(Dialog d) {
        return describe("dialog " + d.getClass().getSimpleName(), d.getWindow().getDecorView());
    }

    /** The same for any window's root, under the given title. */
    public String describe(String title, View root) {
        StringBuilder sb = new StringBuilder(title);
        describe(root, sb);
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        // A hidden view's whole subtree is skipped.
        if (!v.isShown()) return;
        String id = idName(v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  ").append(id == null ? "-" : id).append(": ").append(((TextView) v).getText());
        } else if (id != null && v.isClickable()) {
            sb.append("\n  ").append(id).append(" [").append(v.getClass().getSimpleName()).append("]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }

    private String idName(View v) {
        // Only app resource ids, whose top byte is 0x7f, have entry names here; framework and
        // generated ids give null.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
        try {
            return activity.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Calls a public Core method by name; an Activity, ISDK listeners and Bitmaps are filled in, the rest parsed. */
    public Object core(String name, String... args) throws Exception {
        // Overloads are tried in turn; the first whose parameters can all be filled is called.
        for (Method m : Core.class.getMethods()) {
            if (!m.getName().equals(name)) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            int a = 0;
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                Class<?> t = types[i];
                if (Activity.class.isAssignableFrom(t) || t == android.content.Context.class) values[i] = activity;
                else if (t.isInterface() && t.getEnclosingClass() == ISDK.class) values[i] = printing(name, t);
                else if (t == Bitmap.class) values[i] = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                else if (a >= args.length) fits = false;
                else {
                    try {
                        // Boolean.parseBoolean never throws, so any string fits a boolean
                        // parameter.
                        values[i] = parse(t, args[a++]);
                    } catch (NumberFormatException e) {
                        fits = false;
                    }
                }
            }
            // An overload that leaves some args unused is skipped, just like one that runs out.
            if (!fits || a != args.length) continue;
            Object result = m.invoke(core(), values);
            settle();
            return result;
        }
        throw new NoSuchMethodException("Core." + name + " with " + args.length + " arguments");
    }

    /** The one Core, as UnlockGame holds it. */
    public static Core core() throws Exception {
        // Read by reflection, so this is the same Core the app started, not a new one.
        java.lang.reflect.Field f = UnlockGame.class.getDeclaredField("core");
        f.setAccessible(true);
        return (Core) f.get(UnlockGame.getInstance());
    }

    private Object parse(Class<?> t, String s) {
        if (t == int.class) return Integer.parseInt(s);
        if (t == long.class) return Long.parseLong(s);
        if (t == boolean.class) return Boolean.parseBoolean(s);
        if (t == double.class) return Double.parseDouble(s);
        // An empty string gives an empty array; otherwise values are split on "|".
        if (t == String[].class) return s.isEmpty() ? new String[0] : s.split("\\|");
        // Unlike String[], an empty string here gives a list with one empty element.
        if (t == java.util.ArrayList.class || t == List.class) return new ArrayList<>(List.of(s.split("\\|")));
        if (t == File.class) return "null".equals(s) ? null : new File(s);
        // The literal "null" passes null; any other type receives the raw string.
        return "null".equals(s) ? null : s;
    }

    /** An ISDK listener that prints each call: "<Core method> <listener method> <arguments>". */
    private Object printing(String name, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // Object methods are answered locally: identity equality and hash, and toString gives
            // the Core method name.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            StringBuilder sb = new StringBuilder(name + " " + m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                // ErrorInfo prints as its state then message; arrays print their elements.
                sb.append(' ').append(a instanceof ErrorInfo ? ((ErrorInfo) a).getState() + " " + ((ErrorInfo) a).getMsg()
                        : a instanceof Object[] ? java.util.Arrays.toString((Object[]) a) : a);
            }
            printed.add(sb.toString());
            // Every listener call returns null.
            return null;
        });
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order; the root itself counts, and the first match wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T v = find(g.getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
