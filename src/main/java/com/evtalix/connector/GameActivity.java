/*
 * Full-screen host for the web game. onCreate sets up the window (hidden navigation, translucent
 * status bar, cutout use, a drawn background) and builds a vertical layout: a black status-bar
 * spacer above the container bvF, which holds browserView. It then loads the game URL, preferring
 * the "game_url" preference that GameApplication fills in over the bundled string resource.
 * Lifecycle, result, touch and configuration callbacks are forwarded to the UnlockGame singleton,
 * and browserView gets resume, pause and destroy. System bars are hidden again on window focus and
 * on each touch, and back goes to browserView first, otherwise into the page's JavaScript.
 */
package com.evtalix.connector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evtalix.connector.util.AndroidBug5497Workaround;
import com.evtalix.connector.util.H5GameLog;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.evtalix.connector.webview.BrowserView;
import com.welnemex.sdk.unlockgame.UnlockGame;

public class GameActivity extends Activity {


    private BrowserView browserView;

    private final String HEAD_JAVASCRIPT = "javascript:";
    /**
     * Blank final, so it must be assigned in the constructor; GameApplication.getJavascriptPrefix
     * supplies "UnlockGameSDK".
     */
    private final String SDK_PREFIX ;

    /**
     * Container that holds only browserView, kept as a field so getLinearLayoutWebView can hand it
     * out.
     */
    public LinearLayout bvF;

    public GameActivity()
    {
        SDK_PREFIX = GameApplication.getJavascriptPrefix();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarded right after super.onCreate, so UnlockGame sees the activity before any window
        // or view setup here.
        UnlockGame.getInstance().onCreate(this, savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 虚拟导航栏(Home Back 键盘区)
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }
        View decorView = getWindow().getDecorView();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(8);
        }else{
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // A translucent status bar lets content draw behind it, which is why the layout below
            // adds a spacer of the status bar's height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The background is drawn once at creation, sized to the display metrics of that moment.
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(),makeGameMainBackgroundBitmap()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        LinearLayout linearLayout_landscape = new LinearLayout(this);
        linearLayout_landscape.setOrientation(LinearLayout.VERTICAL);
        linearLayout_landscape.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View statusBarView = new View(this);
        statusBarView.setBackgroundColor(Color.BLACK);
        // The spacer height comes from getStatusBarHeight; where that resource is missing it is 0
        // and the spacer takes no space.
        linearLayout_landscape.addView(statusBarView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
        bvF = new LinearLayout(this);
        bvF.setOrientation(LinearLayout.VERTICAL);
        browserView = new BrowserView(this);
        bvF.addView(browserView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Weight 1 with WRAP_CONTENT makes bvF take all the height the spacer leaves.
        linearLayout_landscape.addView(bvF,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        setContentView(linearLayout_landscape);
        // The game container starts almost fully transparent; nothing in this class raises the
        // alpha again, and getLinearLayoutWebView exposes the container to other code.
        bvF.setAlpha(0.01f);
        AndroidBug5497Workaround.assistActivityWithMainView(this, bvF);
        // A non-empty URL saved by GameApplication.requestGameUrl wins. That request runs on a
        // background thread, so on a first launch it may not have finished, R.string.game_url is
        // used, and the fetched link only applies on a later start.
        String GameUrl = SharedPreferencesControl.getString(this,"game_url","");
        if (TextUtils.isEmpty(GameUrl)){
            GameUrl = getResources().getString(R.string.game_url);
            H5GameLog.showLogI("GameActivity -> loadUrl : getResources GameUrl : " + GameUrl);
        }else{
            H5GameLog.showLogI("GameActivity -> loadUrl : SharedPreferences GameUrl : " + GameUrl);
        }
        browserView.loadUrl(GameUrl);
        H5GameLog.showLogI("GameActivity -> loadUrl GameUrl : " + GameUrl);
        H5GameLog.Toast(getBaseContext(),"H5 Game Url : " + GameUrl);
    }

    /**
     * Builds a display-sized RGB_565 bitmap filled black, with R.raw.main_bg drawn across its full
     * width.
     */
    private Bitmap makeGameMainBackgroundBitmap()
    {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int iW = outMetrics.widthPixels;
        int iH = outMetrics.heightPixels;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> widthPixels:" + iW + " heightPixels:" + iH);

        Bitmap backgroundBitmap  = Bitmap.createBitmap(iW, iH, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawColor(Color.BLACK);
        // main_bg must decode to a bitmap, since its width and height are read straight away.
        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.main_bg));
        int nW = bitmap.getWidth();
        int nH = bitmap.getHeight();
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> " + R.raw.main_bg +  " -> width:" + nW + " height:" + nH);
        Rect rect = new Rect(0, 0, nW, nH);
        // scale the image to the screen width, keeping its aspect ratio
        float scaledHeight = nH * (float) iW / nW;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> iW:" + iW + " iH:" + scaledHeight);
        int nSize = (getStatusBarHeight(this));
        // Destination spans from the status bar height down to scaledHeight minus that height. For
        // example, a 720x1280 image on a 1080-wide screen gives scaledHeight 1920, and with a 72
        // px status bar it is drawn into y 72 to 1848, 1776 px tall.
        RectF rectf = new RectF(0, nSize, iW, scaledHeight - nSize);
        canvas.drawBitmap(bitmap, rect, rectf, paint);
        return backgroundBitmap;
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnlockGame.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (browserView != null) {
            browserView.onResume();
        }
        UnlockGame.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnlockGame.getInstance().onPause(this);
        if (browserView != null) {
            browserView.onPause();
        }
    }

    @Override
    protected void onStop() {
        // UnlockGame is told before super.onStop here, while onStart, onResume, onPause and
        // onRestart call super first.
        UnlockGame.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnlockGame.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (browserView != null) {
            browserView.onDestroy();
        }
        UnlockGame.getInstance().onDestroy(this);
        // After cleanup the whole process is ended, so all static state, such as
        // GameApplication.startTime, starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnlockGame.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnlockGame.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnlockGame.getInstance().onWindowFocusChanged(this, hasFocus);
        // Bars are re-hidden only when focus is gained, for example on returning from another
        // window.
        if(hasFocus) {
            hideSystemUi(getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnlockGame.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // UnlockGame is notified first; the call returns nothing, so it does not affect the choice
        // below.
        UnlockGame.getInstance().onBackPressed(this);
        // When browserView.goBack() returns true, the press ends there.
        if (browserView != null && browserView.goBack())
            return;

        if (browserView != null) {
            // Otherwise the page is sent "javascript:UnlockGameSDKOnBackPressed()".
            // super.onBackPressed is never called, so back never finishes the activity by itself.
            browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "OnBackPressed()");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnlockGame.getInstance().onNewIntent(this, intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        UnlockGame.getInstance().dispatchTouchEvent(this, ev);
        // Re-hides the system bars on every touch, before the event is dispatched.
        hideSystemUi(getWindow());
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        UnlockGame.getInstance().onTouchEvent(this, event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UnlockGame.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UnlockGame.getInstance().onSaveInstanceState(this, outState);
    }

    /**
     * Returns the bvF container, not browserView itself.
     */
    public LinearLayout getLinearLayoutWebView() {
        return bvF;
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name and returns its pixel size, or 0
     * when no resource id is found.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        @SuppressLint("InternalInsetResource")
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void hideSystemUi (Window window) {
        // A null window is ignored.
        if (window!=null) {
            View decorView = window.getDecorView();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }else{
                // IMMERSIVE_STICKY keeps the navigation bar hidden, letting it show only briefly
                // after an edge swipe.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }
}
