/*
 * Shows one full-screen, non-cancelable dialog whose only view is a center-cropped bitmap. The
 * bitmap is either drawn by drawSplash (the app icon centered on white, optionally with a text
 * line below) or decoded from a drawable resource. The current dialog lives in the static
 * splashDialog: show dismisses any previous one before storing the new one, and splashRecoUp
 * closes it early. A main-looper timer of showTime milliseconds then closes the dialog if it is
 * still current and calls the listener, which fires even when the dialog was already closed or
 * replaced.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.ISDK;

/**
 * Splash picture over the game: the app icon on white (or a picture the game names), shown in a
 * full-screen dialog for the given time; the listener hears when that time is over.
 */
public class SplashControl {
    private static final String TAG = "SplashControl";

    /**
     * Set only by show and cleared by splashRecoUp. The timer compares it with its own dialog to
     * decide whether to dismiss.
     */
    private static Dialog splashDialog;

    public static Bitmap makeSplashBitmap(Activity act) {
        return drawSplash(act, null);
    }

    /**
     * 启屏图下方加上权限提示文字
     */
    public static Bitmap makeSplashPermissionTipsBitmap(Activity act) {
        return drawSplash(act, act.getString(R.string.vsdk_permission_ask_app_settings));
    }

    public static void splashPopUp(Activity act, long showTime, ISDK.SplashListener listener) {
        show(act, makeSplashBitmap(act), showTime, listener);
    }

    public static void splashPopUp(Activity act, long showTime, int drawableResId, ISDK.SplashListener listener) {
        show(act, BitmapFactory.decodeResource(act.getResources(), drawableResId), showTime, listener);
    }

    public static void splashPopUp(Activity act, long showTime, String drawableResName, ISDK.SplashListener listener) {
        int resId = act.getResources().getIdentifier(drawableResName, "drawable", act.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so an unknown name falls back to
        // the generated icon splash instead of decoding id 0.
        show(act, resId > 0 ? BitmapFactory.decodeResource(act.getResources(), resId) : makeSplashBitmap(act), showTime, listener);
    }

    /**
     * 收起启屏
     */
    public static void splashRecoUp(Activity act) {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        splashDialog = null;
    }

    private static void show(final Activity act, Bitmap bitmap, long showTime, final ISDK.SplashListener listener) {
        BlackLog.showLogD(TAG, "splashPopUp -> showTime:" + showTime);
        // Dismisses any splash still on screen, so two overlapping calls leave only one dialog.
        splashRecoUp(act);
        Dialog dialog = new Dialog(act, android.R.style.Theme_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(act);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Because the dialog is not cancelable, the back key cannot close it; only the timer or
        // splashRecoUp does.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.show();
        splashDialog = dialog;
        final Dialog shown = dialog;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a later show replaced the dialog, this stale timer leaves the newer one
                // alone, but its listener is still called.
                if (splashDialog == shown) {
                    splashRecoUp(act);
                }
                if (listener != null) {
                    listener.onSplashFinish();
                }
            }
        }, showTime);
    }

    private static Bitmap drawSplash(Activity act, String tips) {
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Drawable icon = act.getApplicationInfo().loadIcon(act.getPackageManager());
        int size = ScreenUtil.dpToPx(96);
        // Example: on a 1080 by 1920 screen where 96 dp is 288 px, left is (1080-288)/2 = 396 and
        // top is (1920-288)/2 = 816, which centers the icon.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        icon.setBounds(left, top, left + size, top + size);
        icon.draw(canvas);
        if (tips != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(ScreenUtil.dpToPx(14));
            paint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment, x marks the middle of the text and y is its baseline, placed
            // 32 dp below the icon's bottom edge.
            canvas.drawText(tips, width / 2f, top + size + ScreenUtil.dpToPx(32), paint);
        }
        return bitmap;
    }
}
