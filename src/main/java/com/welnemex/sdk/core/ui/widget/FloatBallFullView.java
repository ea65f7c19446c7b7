/*
 * Shows a draggable logo button in a panel window over an Activity, snaps it to the left or right
 * screen edge, and opens a menu dialog when it is tapped. One shared instance holds the window
 * manager, the root view and the window layout params. createFloatView must run first to build and
 * attach the hidden view; showFloatView then makes it visible and starts a background idle timer.
 * After about ten idle seconds the timer posts a message to a main-looper handler, which shrinks
 * the logo to a faded half-width tab on the nearest edge. The touch listener resets the idle
 * count, moves the window while dragging, and on release either snaps to an edge or opens the
 * menu, with menuOpen guarding against a second dialog.
 */
package com.welnemex.sdk.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.runtime.ThreadUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.ui.dialog.ContentDialog;
import com.welnemex.sdk.core.ui.dialog.LayoutDialog;
import com.welnemex.sdk.core.util.ReboundUtil;

public class FloatBallFullView implements View.OnClickListener, View.OnTouchListener {
    private Activity activity;

    private static final String TAG = "FloatBallFullView";

    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static FloatBallFullView instance;
    private WindowManager windowManager;
    private ViewGroup rootView;
    private RelativeLayout menuLayout;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler;

    private ImageButton logoButton;
    private ImageView redDot;
    /**
     * Message codes handled by the main-looper handler built in createFloatView.
     */
    private final int MSG_HIDE_LOGO = 100;
    private final int MSG_RED_DOT = 101;

    /**
     * Converted to pixels as logoSize, so with density 3 the logo is 150 px square.
     */
    private final int dragSizeDp = 50;
    /**
     * Window height in dp once refreshMenuState has run, in place of the logo-sized height used at
     * creation.
     */
    private final int menuHeightDp = 86;
    private final int unusedDp = 228;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int logoSize = 0;
    /**
     * Window height in pixels, which equals logoSize until refreshMenuState raises it.
     */
    private int panelHeight = 0;
    private boolean dragging = false;
    /**
     * Which edge the logo last snapped to; refreshMenuState and onConfigurationChanged read it.
     */
    private boolean onRight;

    private Thread idleThread;
    /**
     * Positive values count seconds since the last touch release; -2 pauses counting until the
     * next release sets it back to 1.
     */
    private int idleTime = 1;
    /**
     * Once set, the idle thread leaves its loop on its next one-second tick.
     */
    private boolean destroyed = false;
    /**
     * Set before a menu dialog is shown and cleared on dismiss or when the logo is faded or
     * dragged, so a tap while it is set opens no second dialog.
     */
    private boolean menuOpen = false;

    private FloatBallFullView() {
    }

    private void onMenuDismissed(DialogInterface dialog) {
        menuOpen = false;
    }

    /**
     * Not focusable, so key input stays with the activity; not touch modal, so touches outside
     * this small window reach the windows behind it. The start position is the left edge, one logo
     * above mid-screen: with a 1920 px height and a 150 px logo, y is 810.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = panelHeight;
        params.x = 0;
        params.y = screenHeight / 2 - logoSize;
        return params;
    }

    /**
     * Restores full size and opacity before opening, so a faded half-width tab becomes the full
     * logo again.
     */
    private void refreshAndOpenMenu() {
        if (layoutParams != null) {
            applyDiluteState(1);
            windowManager.updateViewLayout(rootView, layoutParams);
            openFloatMenu();
        }
    }

    private void hideRedDot() {
        if (redDot != null) {
            redDot.setVisibility(View.GONE);
        }
    }

    private boolean isAttached() {
        return windowManager != null && rootView != null && rootView.getParent() != null;
    }

    /**
     * Returns at once while a menu is already open; both dialog types route their dismissal to
     * onMenuDismissed to clear the flag.
     */
    private void openFloatMenu() {
        if (menuOpen) return;
        hideRedDot();
        menuOpen = true;
        BlackLog.showLogD(TAG, "openFloatMenu");
        // With points on (FloatBallControl's isNew), the ball opens the points menu instead.
        if (FloatBallInfo.getInstance().getIntegralState() > 0) {
            LayoutDialog layoutDialog = LayoutDialog.create(activity).applyLayout();
            layoutDialog.show();
            layoutDialog.setOnDismissListener(dialog -> onMenuDismissed(dialog));
            return;
        }
        ContentDialog contentDialog = ContentDialog.create(activity);
        contentDialog.showDialog().show();
        contentDialog.setOnDismissListener(dialog -> onMenuDismissed(dialog));
    }

    /**
     * At most one idle thread is started, because an existing thread makes this return; nothing
     * starts while the view is hidden.
     */
    private void startIdleTimer() {
        if (isShowFloatView()) {
            if (idleThread != null) {
                return;
            }
            idleThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BlackLog.showLogD(TAG, "floatViewIdelTime = " + idleTime);
                    while (true) {
                        try {
                            Thread.sleep(1000);

                            if (destroyed) {
                                break;
                            }

                            // Released at idleTime 1, ten ticks bring it to 11, so the hide
                            // message is sent about ten seconds after the last touch; -2 then
                            // stops counting.
                            if (idleTime > 0 && isShowFloatView()) {
                                idleTime = idleTime + 1;

                                if (idleTime > 10) {
                                    handler.sendEmptyMessage(MSG_HIDE_LOGO);
                                    idleTime = -2;
                                }
                            }

                        } catch (InterruptedException e) {
                            BlackLog.showLogE(TAG, e.toString());
                        }
                    }
                }
            });
            idleThread.start();
        }
    }


    /**
     * Double-checked locking, so only the first caller constructs the instance.
     */
    public static FloatBallFullView getInstance() {
        if (instance == null) {
            synchronized (FloatBallFullView.class) {
                if (instance == null) {
                    instance = new FloatBallFullView();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true without rebuilding when the view is already attached, so repeated calls reuse
     * the existing window.
     */
    public boolean createFloatView(Activity activity) {
        if (rootView != null && windowManager != null && rootView.getParent() != null) {
            return true;
        }

        this.activity = activity;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dMetrics);
        screenHeight = dMetrics.heightPixels;
        screenWidth = dMetrics.widthPixels;

        // 50 dp times the density, e.g. 50 × 3 = 150 px; the window starts exactly one logo tall.
        logoSize = (int) (dragSizeDp * dMetrics.density);
        panelHeight = logoSize;

        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vsdk_view_full_floatball, null);
        menuLayout = rootView.findViewById(R.id.view_floatball_logo_rl);
        logoButton = rootView.findViewById(R.id.view_floatball_logo_ib);
        redDot = rootView.findViewById(R.id.view_floatball_logo_red_dot_iv);
        // Stays hidden after attachment until showFloatView makes it visible.
        rootView.setVisibility(View.GONE);

        // Bound to the main looper, so the idle thread can post here and the view is changed from
        // the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BlackLog.showLogI(TAG, "Thread Name:" + Thread.currentThread().getName());
                try {

                    if (ThreadUtils.isMainThread()) {
                        BlackLog.showLogI(TAG, "Thread handler:");
                        // The fade applies only while the view is still shown and the params
                        // exist; it also clears menuOpen and refreshes the red dot through
                        // onMenuClosed.
                        if (msg.what == MSG_HIDE_LOGO && layoutParams != null && windowManager != null && isShowFloatView()) {
                            applyDiluteState(0.6F);
                            windowManager.updateViewLayout(rootView, layoutParams);
                            onMenuClosed();
                            BlackLog.showLogI(TAG, "Thread handler Name:" + Thread.currentThread().getName());
                        } else if (msg.what == MSG_RED_DOT) {
                            redDot.setVisibility(FloatBallInfo.getInstance().hasRedDot() ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        BlackLog.showLogI(TAG, "Thread runOnUi:");
                        if (FloatBallFullView.this.activity != null) {
                            FloatBallFullView.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg.what == MSG_HIDE_LOGO && layoutParams != null && windowManager != null && isShowFloatView()) {
                                        applyDiluteState(0.6F);
                                        windowManager.updateViewLayout(rootView, layoutParams);
                                        onMenuClosed();
                                    } else if (msg.what == MSG_RED_DOT) {
                                        redDot.setVisibility(FloatBallInfo.getInstance().hasRedDot() ? View.VISIBLE : View.GONE);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        logoButton.setOnTouchListener(new View.OnTouchListener() {

            // Touch-down point in the button's own coordinates, used to tell a tap from a drag.
            private float touchDownX = 0;
            private float touchDownY = 0;
            final int MIX = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = 0;
                float y = 0;
                int action = event.getAction();
                BlackLog.showLogE("onTouch -> action:" + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Pauses the idle counter for the whole gesture so the logo is not faded
                        // mid-touch.
                        idleTime = -2;
                        dragging = false;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        x = event.getX();
                        y = event.getY();
                        // A move counts as a drag only beyond 20 px (MIX × 4) from the down point;
                        // smaller jitter stays a tap.
                        if (Math.abs(x - touchDownX) > MIX * 4 || Math.abs(y - touchDownY) > MIX * 4) {
                            dragging = true;
                            // Places the finger a quarter logo from the left and half a logo from
                            // the top, e.g. 37 px and 75 px for a 150 px logo.
                            int newX = (int) event.getRawX() - logoSize / 2 / 2;
                            int newY = (int) event.getRawY() - logoSize / 2;
                            // Skips window updates when the combined x and y change is 5 px or
                            // less, which limits updateViewLayout calls.
                            if (Math.abs(layoutParams.x - newX) + Math.abs(layoutParams.y - newY) > MIX) {
                                layoutParams.x = newX;
                                layoutParams.y = newY;
                                applyDiluteState(1);
                                windowManager.updateViewLayout(rootView, layoutParams);
                                onMenuClosed();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        idleTime = 1;
                        if (dragging) {
                            // Vertical clamping on drop: with a 1920 px screen and a 150 px logo,
                            // a release at rawY 1900 gives y 1825, which leaves less than one logo
                            // below, so y becomes 1920 − 225 = 1695; a release above 225 px sets y
                            // to 50.
                            layoutParams.y = (int) event.getRawY() - logoSize / 2;
                            if (screenHeight - layoutParams.y < logoSize) {
                                layoutParams.y = screenHeight - logoSize * 3 / 2;
                            }

                            if ((int) event.getRawY() < logoSize * 3 / 2) {
                                layoutParams.y = logoSize / 3;
                            }

                            // The red dot sits on the side of the logo facing the screen centre;
                            // giving the opposite rule anchor 0 clears it so only one alignment
                            // applies.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(redDot.getLayoutParams());
                            if ((int) event.getRawX() > (screenWidth / 2)) {
                                layoutParams.x = screenWidth - logoSize;
                                onRight = true;
                                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                                params.addRule(RelativeLayout.ALIGN_LEFT, logoButton.getId());
                            } else {
                                layoutParams.x = 0;
                                onRight = false;
                                params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                                params.addRule(RelativeLayout.ALIGN_RIGHT, logoButton.getId());
                            }

                            redDot.setLayoutParams(params);
                            showLogoRedDot();
                            windowManager.updateViewLayout(rootView, layoutParams);
                        } else {
                            // With the menu open on the right, 178 dp is added to the touch x
                            // before the half-screen test, e.g. 534 px at density 3, so the logo
                            // snaps back to the right edge.
                            if (menuOpen && onRight) {
                                int lf = DensityUtils.dip2px(FloatBallFullView.this.activity, 178);
                                if ((int) event.getRawX() + lf > (screenWidth / 2)) {
                                    layoutParams.x = screenWidth - logoSize;
                                    onRight = true;
                                }
                            } else if ((int) event.getRawX() > (screenWidth / 2)) {
                                if (layoutParams.x > screenWidth - logoSize) {
                                    layoutParams.x = screenWidth - logoSize;
                                }
                                onRight = true;
                            } else {
                                if (layoutParams.x < 0) {
                                    layoutParams.x = 0;
                                }
                                onRight = false;
                            }
                            // Also runs while menuOpen is set, which refreshes the full-size logo,
                            // though openFloatMenu then returns without a second dialog.
                            refreshAndOpenMenu();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        break;

                }
                // Not consuming the event lets the button's own touch handling run as well.
                return false;
            }
        });

        layoutParams = buildLayoutParams();
        windowManager.addView(rootView, layoutParams);
        return true;
    }

    /**
     * Setting destroyed ends the idle thread on its next tick; with rootView cleared, a later
     * createFloatView builds a new view instead of returning early.
     */
    public void destroyFloatView() {
        if (isAttached()) {
            windowManager.removeView(rootView);
        }

        destroyed = true;
        rootView = null;
        windowManager = null;
        layoutParams = null;
    }

    public void hideFloatView() {
        if (isAttached()) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Also pauses the idle counter whenever the view is not shown, so a hidden logo is never faded
     * by the timer.
     */
    public boolean isShowFloatView() {
        boolean isShow = rootView != null && rootView.isShown();
        if (!isShow) {
            idleTime = -2;
        }
        return isShow;
    }

    /**
     * Rereads the screen size, e.g. after rotation; a logo on the right gets x equal to the new
     * width, and y stays as it was.
     */
    public void onConfigurationChanged(Configuration configuration) {
        BlackLog.showLogD(TAG, "onConfigurationChanged called~");
        if (windowManager != null && rootView != null && layoutParams != null) {
            DisplayMetrics dMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dMetrics);

            screenWidth = dMetrics.widthPixels;
            screenHeight = dMetrics.heightPixels;

            int oldX = layoutParams.x;
            int oldY = layoutParams.y;

            if (onRight) {
                layoutParams.x = screenWidth;
            } else {
                layoutParams.x = oldX;
            }

            layoutParams.y = oldY;

            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Starts the rebound effect on touch-down and ends it on up or cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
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
     * Needs createFloatView first, since it uses menuLayout and windowManager. The local
     * layoutParams is the menu container's, while this.layoutParams is the window's.
     */
    public void refreshMenuState() {
        // Aligns the menu container to the end or start edge, matching onRight.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        if (onRight) {
            layoutParams.gravity = Gravity.END;
        } else {
            layoutParams.gravity = Gravity.START;
        }
        menuLayout.setLayoutParams(layoutParams);

        DisplayMetrics dMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dMetrics);
        layoutParams.topMargin = (int) (18 * dMetrics.density);
        menuLayout.setLayoutParams(layoutParams);

        // Raises the window to 86 dp, e.g. 258 px at density 3, so the container with its 18 dp
        // top margin fits.
        panelHeight = (int) (menuHeightDp * dMetrics.density);

        this.layoutParams.height = panelHeight;
        windowManager.updateViewLayout(rootView, this.layoutParams);
    }

    /**
     * Default placement: left edge at 40% of the screen height.
     */
    public boolean showFloatView() {
        return showFloatView(0, 0.4);
    }


    /**
     * Skipped while a menu is open; the handler shows the dot only when FloatBallInfo reports one.
     */
    public void showLogoRedDot() {
        if (isShowFloatView() && redDot != null && !menuOpen) {
            handler.sendEmptyMessage(MSG_RED_DOT);
        }
    }

    /**
     * Clears the menu flag and re-evaluates the red dot after a fade or drag.
     */
    private void onMenuClosed() {
        menuOpen = false;
        showLogoRedDot();
    }

    /**
     * A location of 0 means the left edge and any other value the right edge; the position is a
     * fraction of screen height, e.g. 0.4 × 1920 = 768. Returns false when the view is not
     * attached.
     */
    public boolean showFloatView(int floatViewLocation, double FloatViewPosition) {
        if (isAttached()) {
            rootView.setVisibility(View.VISIBLE);
            if (floatViewLocation == 0) {
                layoutParams.x = floatViewLocation;
                onRight = false;
            } else {
                layoutParams.x = screenWidth - logoSize;
                onRight = true;
            }
            // Runs before y is set; the final updateViewLayout pushes height, position and alpha
            // together.
            refreshMenuState();
            startIdleTimer();
            layoutParams.y = (int) (screenHeight * FloatViewPosition);
            applyDiluteState(1);
            showLogoRedDot();
            windowManager.updateViewLayout(rootView, layoutParams);
            return true;
        }
        return false;
    }

    /**
     * Changes only the layout params and button; callers must call updateViewLayout for the window
     * to show the new alpha and x.
     */
    private void applyDiluteState(float alpha) {
        try {
            ViewGroup.LayoutParams buttonLayoutParams = logoButton.getLayoutParams();
            // Faded state: the button shrinks to half a logo and moves to whichever edge its
            // current x is nearer, e.g. on a 1080 px screen with a 150 px logo the right tab sits
            // at x 1005.
            if (alpha < 1) {
                buttonLayoutParams.width = logoSize / 2;
                if (layoutParams.x < screenWidth / 2) {
                    BlackLog.showLogI(TAG, "changeDiluteState alpha left Thread Name:" + Thread.currentThread().getName());
                    logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_right);
                    layoutParams.x = 0;
                } else {
                    BlackLog.showLogI(TAG, "changeDiluteState alpha right Thread Name:" + Thread.currentThread().getName());
                    logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_left);
                    layoutParams.x = screenWidth - buttonLayoutParams.width;
                }
            } else {
                buttonLayoutParams.width = logoSize;
                BlackLog.showLogI(TAG, "changeDiluteState logo Thread Name:" + Thread.currentThread().getName());
                logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo);
            }

            logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);//调整按钮缩放类型，作用防止图片压缩
            logoButton.setLayoutParams(buttonLayoutParams);
            layoutParams.alpha = alpha;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
