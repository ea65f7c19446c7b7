package com.welnemex.sdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evtalix.connector.AppRun;
import com.evtalix.connector.AppTestBase;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.ui.dialog.ExitGameDialog;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.TipDialog;
import com.welnemex.sdk.frame.ISDK;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Dialogs opened through their own create/show paths show their layout; back/close dismiss them. */
public class DialogsTest extends AppTestBase {

    @Test
    public void dialogsShowTheirLayoutAndBackOrCloseDismisses() throws Exception {
        AppRun app = new AppRun();
        List<String> got = new ArrayList<>();
        // Records every callback so the order of outcomes can be checked at the end.
        ISDK.ExitGameCallback exitCb = new ISDK.ExitGameCallback() {
            @Override public void onCancel() { got.add("cancel"); }
            @Override public void onExitGame() { got.add("exit"); }
            @Override public void onReturnGame(boolean b) { got.add("return " + b); }
        };

        // Exit dialog: back cancels, the close view returns to the game; both dismiss.
        ExitGameDialog exit = ExitGameDialog.create(app.activity).withCallback(exitCb);
        exit.show();
        assertNotNull(app.findByName(exit.getWindow().getDecorView(), "layout_exitgame_exit_game_tv"));
        // Back ends as a cancel; the close view below ends as a return with true.
        exit.onBackPressed();
        assertFalse(exit.isShowing());
        exit = ExitGameDialog.create(app.activity).withCallback(exitCb);
        exit.show();
        assertTrue(app.press("layout_exitgame_close_iv"));
        assertFalse(exit.isShowing());
        assertEquals(List.of("cancel", "return true"), got);

        // Terms page: the close view dismisses and the caller hears a cancel.
        app.core("userServiceTermPopUp");
        Dialog web = AppRun.topDialog();
        assertTrue(app.press("layout_event_close"));
        assertFalse(web.isShowing());
        // Closing the terms page prints only a cancel for the caller.
        assertEquals(List.of("userServiceTermPopUp onCancel"), app.printed);

        // Clear-guest prompt: back dismisses it. The pay tip ignores back; its close view dismisses.
        app.core("askClearAppGuestInfoPopUp");
        Dialog prompt = AppRun.topDialog();
        assertNotNull(app.findByName(prompt.getWindow().getDecorView(), "layout_tips_positive_btn"));
        prompt.onBackPressed();
        assertFalse(prompt.isShowing());
        // showPage fills the tip before show() puts it on screen.
        TipDialog tip = TipDialog.create(app.activity, 1).showPage();
        tip.show();
        tip.onBackPressed();
        // Back is ignored; only the close view dismisses the tip.
        assertTrue(tip.isShowing());
        assertTrue(app.press("layout_soloout_close_iv"));
        assertFalse(tip.isShowing());

        // DialogControl: the live login dialog is found; the game's stop hides it and resume shows it
        // again, while an exit dialog open at stop ends as a cancel.
        app.bridge("unlockgamesdk://login?interfaceName=a");
        Dialog login = AppRun.topDialog();
        assertTrue(login instanceof LoginDialog);
        // getLoginDialog finds the dialog that is on screen now.
        assertSame(login, DialogControl.getLoginDialog(app.activity));
        exit = ExitGameDialog.create(app.activity).withCallback(exitCb);
        exit.show();
        // Stopping the activity hides the login dialog but keeps it, and ends an open exit dialog
        // as a cancel.
        app.controller.pause().stop();
        assertFalse(login.isShowing());
        assertFalse(exit.isShowing());
        assertEquals("cancel", got.get(got.size() - 1));
        // Android's order from stopped back to running; on resume the kept login dialog shows
        // again.
        app.controller.restart().start().resume();
        app.settle();
        assertTrue(login.isShowing());
        login.dismiss();
        // Once dismissed, getLoginDialog returns null.
        assertNull(DialogControl.getLoginDialog(app.activity));
    }
}
