/*
 * Keeps one static list of live BaseDialog objects across all activities and forwards lifecycle
 * and result calls to those whose superActivity is the given Activity. Every access to the list is
 * synchronized on the list itself. Each forwarding loop works on a copy from dialogsOf, so dialogs
 * can register or unregister while they are being called. onResume and onWindowFocusChangedShow
 * also apply the fullscreen flags again to the windows involved.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the SDK dialogs that are alive on each Activity: BaseDialog adds itself when shown
 * and removes itself when dismissed (a hidden dialog stays registered). The host Activity's
 * lifecycle is passed on to its dialogs from here.
 */
public class DialogControl {

    private static final List<BaseDialog> dialogs = new ArrayList<>();

    public static void addDialog(BaseDialog dialog) {
        synchronized (dialogs) {
            // Adding the same dialog twice keeps one entry at its first position, which is the
            // order getLoginDialog searches.
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
    }

    public static void removeDialog(BaseDialog dialog) {
        synchronized (dialogs) {
            dialogs.remove(dialog);
        }
    }

    /**
     * 隐藏状态栏与导航栏
     */
    public static void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 该 Activity 上最近显示过且未关闭的登录框, 没有时为 null
     */
    public static LoginDialog getLoginDialog(Activity act) {
        List<BaseDialog> list = dialogsOf(act);
        // Searched from the end, so when several login dialogs are registered for one Activity the
        // one registered last is returned.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof LoginDialog) {
                return (LoginDialog) list.get(i);
            }
        }
        return null;
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        for (BaseDialog dialog : dialogsOf(act)) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onStop(Activity act) {
        for (BaseDialog dialog : dialogsOf(act)) {
            dialog.onHide();
        }
    }

    public static void onResume(Activity act) {
        for (BaseDialog dialog : dialogsOf(act)) {
            dialog.onReShow();
            // The flags are applied again to each dialog window after it is reshown.
            hideSystemUi(dialog.getWindow());
        }
    }

    public static void onWindowFocusChangedShow(Activity act, boolean hasFocus) {
        // Losing focus or a null activity does nothing; only gaining focus hides the bars and
        // reshows the dialogs.
        if (!hasFocus || act == null) {
            return;
        }
        hideSystemUi(act.getWindow());
        onResume(act);
    }

    /**
     * 关闭并移除该 Activity 的所有对话框
     */
    public static void onDestroy(Activity act) {
        for (BaseDialog dialog : dialogsOf(act)) {
            // Unregistered first and dismissed only if still showing, so hidden dialogs of the
            // destroyed Activity are dropped as well.
            removeDialog(dialog);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 副本, 回调中增删对话框不影响遍历
     */
    private static List<BaseDialog> dialogsOf(Activity act) {
        List<BaseDialog> list = new ArrayList<>();
        if (act == null) {
            return list;
        }
        synchronized (dialogs) {
            for (BaseDialog dialog : dialogs) {
                // Compared by reference, so only dialogs created on this exact Activity instance
                // match.
                if (dialog.superActivity == act) {
                    list.add(dialog);
                }
            }
        }
        return list;
    }
}
