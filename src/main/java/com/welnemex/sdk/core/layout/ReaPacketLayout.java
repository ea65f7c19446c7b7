/*
 * Shows a web page in a WebDialog inside a rounded WebView, with a close button placed beside or
 * above the page. The page address is built once in the constructor by adding signed, URL-encoded
 * event parameters to the given link; initView sizes the container, adds and configures the
 * WebView with the dialog's JavaScript interface and loads the page, or closes the dialog when the
 * address is empty. Pause, resume and destroy are passed to the dialog for the WebView, and
 * closing through the button also shows the red dot on the floating ball.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.runtime.AndroidBug5497Workaround;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.data.entity.EventEntity;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 红包界面布局
 */
public class ReaPacketLayout extends BaseLayout {
    private final WebDialog dialog;
    protected final String tag = "ReapacketLayout";
    /**
     * Final address with the query parameters already added; an empty value makes initView dismiss
     * the dialog.
     */
    private final String url;
    private ImageView closeButton;
    private WebView webView;

    public ReaPacketLayout(WebDialog dialog, Activity activity, String url) {
        super(activity);
        this.dialog = dialog;
        // The event parameters are built at construction, so the address stays fixed for this
        // layout's lifetime.
        this.url = CheckUtil.checkLinkAndSpliceParameter(url, buildRequestUrl());
    }

    /**
     * 构建链接携带的查询参数
     */
    private String buildRequestUrl() {
        EventEntity.EventRequest eventRequest = new EventEntity.EventRequest(mGameAct);
        EventEntity eventEntity = eventRequest.buildRequestParams();
        // The signed, URL-encoded parameter string from the event request, ready to be added to
        // the link.
        String params = eventEntity.getSignAndURLEncodeStr();
        return params;
    }

    @Override
    protected void initView() {
        BlackLog.showLogD("ReapacketLayout -> initView() mUrl:" + url);
        // 显示dialog
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.vsdk_layout_reapacket);
        closeButton = dialog.findViewById(R.id.layout_reapacket_close);
        closeButton.setOnClickListener(this);
        // The rounded WebView is made in code and added to the container rather than taken from
        // the layout resource.
        WebView webView = new CornersWebView(mGameAct);

        LinearLayout container = dialog.findViewById(R.id.layout_reapacket_ll);
        //计算设备密度，适配横竖屏
        WindowManager windowManager = (WindowManager) mGameAct.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Only the density is used, to turn the 40 dp top margin into pixels.
        windowManager.getDefaultDisplay().getMetrics(dm);
        // When JudgeScreenOrientation() is true the container is fixed at 380 dp wide with a 40 dp
        // top margin and the close button sits to its right; otherwise the button sits above the
        // container, aligned to its right edge.
        if (JudgeScreenOrientation()) {
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            rllp.width = DensityUtils.dip2px(mGameAct, 380);
            rllp.topMargin = (int) (dm.density * 40);
            container.setLayoutParams(rllp);

            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
            closeButton.setLayoutParams(closeParams);
        } else {
            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());
            closeParams.addRule(RelativeLayout.ABOVE, container.getId());
            closeButton.setLayoutParams(closeParams);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        container.addView(webView, lp);

        this.webView = webView;
        // The interface is an inner instance of this dialog bound to the new WebView, and the same
        // object is passed to the secure loader.
        WebDialog.JSInterface jni = dialog.new JSInterface(webView);
        // The field takes the WebView returned by configureWebView, which the lifecycle methods
        // later pass back to the dialog.
        this.webView = dialog.configureWebView(webView, jni);

        // 处理软键盘弹出时的页面布局
        AndroidBug5497Workaround.assistActivity(mGameAct);

        if (TextUtils.isEmpty(url)) {
            dialog.dismiss();
        } else {
            // 加载红包页面
            WebViewJsControl.loadSecureUrl(this.webView, url, jni);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Acts only while the dialog is showing, so a click after dismissal does nothing.
            if (dialog.isShowing()) {
                // 显示红包红点并关闭页面
                FloatBallControl.showReaPacketRedDot();
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void onLoadingDialogCancel() {
    }

    @Override
    public void onPresentError(int code, ErrorInfo info) {
    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void saveState() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the WebView to the dialog for release after the base teardown.
        dialog.releaseWebView(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
        dialog.pauseWebView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        dialog.resumeWebView(webView);
    }

    /**
     * 实现圆角的webview
     */
    public static class CornersWebView extends WebView {
        protected final String TAG = "CornersWebView";
        /**
         * Eight radius values as x,y pairs for top-left, top-right, bottom-right and bottom-left,
         * in the order Path.addRoundRect reads them.
         */
        private final float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0,};
        /**
         * Size from the last onMeasure, used by onDraw for the clip rectangle.
         */
        private int viewHeight;
        private int viewWidth;

        public CornersWebView(Context context) {
            super(context);
            initPaint(context);
        }

        private void initPaint(Context context) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Paint avoidXfermodePaint = new Paint();
            avoidXfermodePaint.setXfermode(null);

            int width = DensityUtils.dip2px(context, 400);
            BlackLog.showLogI(TAG, "dp400:" + width);
            float dip2px = DensityUtils.dip2px(context, 12);
            // All four corners get the same 12 dp radius in pixels.
            setRadius(dip2px, dip2px, dip2px, dip2px);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            BlackLog.showLogI(TAG, "onDraw -> getScrollX:" + scrollX + " getScrollY:" + scrollY);

            Path path = new Path();
            // The clip rectangle is moved by the scroll offset so the rounded corners stay on the
            // visible area while the content scrolls; for example with scrollY 300 and a height of
            // 600 the clip spans 300 to 900.
            RectF rectF = new RectF(0, scrollY, scrollX + viewWidth, scrollY + viewHeight);
            path.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
            // Clipping before super.onDraw makes the page content draw only inside the rounded
            // shape.
            canvas.clipPath(path);
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // getMeasuredWidth  view 绘制的宽度，该值在view measure后直接得到(当前view大小 + padding 值)
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            BlackLog.showLogI(TAG, "onMeasure -> widthMeasureSpec:" + widthMeasureSpec + " getMeasuredWidth:" + viewWidth);
            BlackLog.showLogI(TAG, "onMeasure -> heightMeasureSpec:" + heightMeasureSpec + " getMeasuredHeight:" + viewHeight);
        }

        /**
         * Each argument fills one x,y pair, so each of the four corners in turn becomes a circular
         * arc of that radius.
         */
        public void setRadius(float rx1, float rx2, float ry1, float ry2) {
            cornerRadii[0] = rx1;
            cornerRadii[1] = rx1;
            cornerRadii[2] = rx2;
            cornerRadii[3] = rx2;
            cornerRadii[4] = ry1;
            cornerRadii[5] = ry1;
            cornerRadii[6] = ry2;
            cornerRadii[7] = ry2;
        }
    }

    /**
     * 设置view圆角
     */
    public static void setRoundedCorners(final View view) {
        if (view == null) {
            return;
        }
        // The radius is 12 dp converted to pixels.
        final int radius = DensityUtils.dip2px(view.getContext(), 12);
        // Outline providers and clipping to an outline need API 21, so older versions keep square
        // corners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (radius <= 0) {
            return;
        }

        // The outline is computed from the view's current size each time it is asked for, so it
        // follows later resizes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
