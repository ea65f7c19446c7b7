/*
 * Base class for one page of an SDK dialog. It holds the game activity, runs the presenter before
 * the views, shows an optional cancelable loading spinner, and gives touched views a press effect
 * through ReboundUtil while leaving clicks to the subclass. onResume, onPause and onDestroy are
 * empty defaults that subclasses may override.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.util.ReboundUtil;

/**
 * One page of a dialog. The dialog calls init(this); the page then builds its views into the
 * dialog.
 */
public abstract class BaseLayout implements BaseView, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BaseLayout";

    protected Activity mGameAct;
    protected Context mCtx;

    /**
     * Holds the current loading dialog, so showLoading can skip a second one and dismissLoading
     * can close it.
     */
    private Dialog loadingDialog;

    public BaseLayout(Activity activity) {
        this.mGameAct = activity;
        this.mCtx = activity;
    }

    /**
     * The presenter comes first, because some pages use it while building their views. The dialog
     * may be null.
     */
    public void init(BaseDialog dialog) {
        initPresenter();
        initView();
    }

    protected abstract void initView();

    protected abstract void initPresenter();

    protected abstract void restoreState();

    protected abstract void saveState();

    /**
     * The user cancelled the loading indicator.
     */
    protected abstract void onLoadingDialogCancel();

    @Override
    public abstract void onClick(View v);

    @Override
    public void showLoading() {
        // A spinner that is already showing is kept, so repeated calls show only one spinner.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // A finishing or missing activity cannot host a dialog, so the request is dropped.
        if (mGameAct == null || mGameAct.isFinishing()) {
            return;
        }
        loadingDialog = new Dialog(mGameAct);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(new ProgressBar(mGameAct));
        // Back cancels the spinner and reaches onLoadingDialogCancel, while touches outside it do
        // not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BlackLog.showLogD(TAG, "loading cancelled");
                onLoadingDialogCancel();
            }
        });
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // With no spinner ever shown this does nothing; otherwise the reference is cleared even if
        // the dialog was already hidden, so the next showLoading builds a fresh one.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Press feedback only; returns false so onClick still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN starts the press effect and UP or CANCEL ends it, so a gesture dragged off the view
        // still releases it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ReboundUtil.onTouchDownByView(v);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ReboundUtil.onTouchUpByView(v);
                break;
        }
        return false;
    }

    /**
     * True in landscape.
     */
    protected boolean JudgeScreenOrientation() {
        // Reads the current configuration on each call, so it follows rotations; portrait or
        // undefined orientation gives false.
        return mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
