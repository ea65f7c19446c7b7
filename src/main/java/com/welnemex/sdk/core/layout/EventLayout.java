/*
 * Shows a web page in a WebDialog. initView finds the container, sizes it by screen orientation,
 * adds a rounded-corner WebView, configures it with the dialog's JS interface and loads the URL.
 * The public constructor appends signed request parameters to the link, while the protected one
 * can pass the link through as given. Pause, resume and destroy are forwarded to the dialog for
 * the same WebView instance. applyRoundedCorners and CornersWebView round a view in two ways: an
 * outline clip, and a path clip in onDraw.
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
import android.view.ViewGroup;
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
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.data.entity.EventEntity;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class EventLayout extends BaseLayout
{
    // 日志标签
    protected final String tag  = "EventLayout";

    // 弹窗实例
    protected final WebDialog dialog;

    // 事件链接
    private final String url;
    private ImageView    closeView;
    private WebView      webView;

    /**
     * The public entry point always signs the link.
     */
    public EventLayout(WebDialog dialog, Activity act, String url)
    {
        this(dialog, act, url, true);
    }

    /**
     * The plain web pages of the other WebDialog modes pass signed false and load the link as
     * given.
     */
    protected EventLayout(WebDialog dialog, Activity act, String url, boolean signed)
    {
        super(act);
        this.dialog = dialog;
        // Signing runs once, in the constructor, so url is fixed before initView reads it.
        this.url = signed ? CheckUtil.checkLinkAndSpliceParameter(url, buildSignedParams()) : url;
    }

    private String buildSignedParams()
    {
        EventEntity.EventRequest obj = new EventEntity.EventRequest(mGameAct);
        // Builds the event request parameters and returns them already signed and URL-encoded,
        // ready to append to the link.
        String encoderUrlStr = obj.buildRequestParams().getSignAndURLEncodeStr();
        return encoderUrlStr;
    }

    @Override
    protected void initView()
    {
        BlackLog.showLogD("EventLayout -> initView() mUrl:" + url);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.vsdk_layout_event);

        closeView = (ImageView) dialog.findViewById(R.id.layout_event_close);
        closeView.setOnClickListener(this);

        CornersWebView cornersWebView = new CornersWebView(mGameAct);

        LinearLayout llView = ((LinearLayout) dialog.findViewById(R.id.layout_event_ll));

        //1、处理横屏/竖屏的不同平台
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) mGameAct.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Landscape branch. A 1920 px wide screen gives 1920/4*3 = 1440 px; the integer division
        // runs first, so a 1001 px screen gives 250*3 = 750.
        if(JudgeScreenOrientation())
        {
            // 横屏
            RelativeLayout.LayoutParams llLayoutParams = (RelativeLayout.LayoutParams) llView.getLayoutParams();
            llLayoutParams.width = screenWidth/4*3;
            // 40 dp converted by hand; at density 2.75 this is 110 px.
            llLayoutParams.topMargin = (int) (40* dm.density);
            llView.setLayoutParams(llLayoutParams);

            RelativeLayout.LayoutParams closeViewLayoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
            // In landscape the close button sits to the right of the content; in portrait it sits
            // above it, aligned to its right edge.
            closeViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, llView.getId());
            closeView.setLayoutParams(closeViewLayoutParams);
        }
        else
        {
            // 竖屏
            RelativeLayout.LayoutParams closeViewLayoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
            closeViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, llView.getId());
            closeViewLayoutParams.addRule(RelativeLayout.ABOVE, llView.getId());
            closeView.setLayoutParams(closeViewLayoutParams);
        }

        //3、添加圆角视图
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The WebView fills the container and is centered in it.
        llView.addView(cornersWebView,layoutParams);

        webView = cornersWebView;

        WebDialog.JSInterface jsInterface = dialog.new JSInterface(webView);
        // From here on, webView is the instance configureWebView returns, and the pause, resume
        // and release calls use that one.
        webView = dialog.configureWebView(cornersWebView,jsInterface);

        AndroidBug5497Workaround.assistActivity(mGameAct);
        // An empty link closes the dialog before anything loads; by then the WebView is already
        // attached and configured.
        if(TextUtils.isEmpty(url))
        {
            dialog.dismiss();
            return;
        }

        WebViewJsControl.loadSecureUrl(webView, url, jsInterface);

    }

    @Override
    protected void initPresenter()
    {
    }

    @Override
    public void onClick(View v)
    {
        // Dismisses only when the close button is tapped while the dialog is showing.
        if(v == closeView && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    protected void saveState()
    {

    }

    @Override
    protected void restoreState()
    {

    }

    @Override
    protected void onLoadingDialogCancel()
    {

    }

    @Override
    public void onPresentError(int code, ErrorInfo errorInfo)
    {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the view after the base teardown, through the dialog that configured it.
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

    // 定义一个方法，设置圆角
    public static void applyRoundedCorners(View view)
    {
        // The radius is 12 dp in pixels, about 36 px at density 3. Below Lollipop the outline API
        // does not exist, so the view is left square.
        final int radius = DensityUtils.dip2px(view.getContext(), 12);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }
        if(view == null)
        {
            return;
        }
        if(radius <= 0)
        {
            return;
        }

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's size each time it is requested, so it
                // follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Clipping to the outline is what actually rounds the drawn content.
        view.setClipToOutline(true);
    }

    /**
     * 带有圆角处理的WebView
     */
    public static class CornersWebView extends WebView
    {
        // 日志标签
        protected final String TAG = "CornersWebView";
        public CornersWebView(Context context)
        {
            super(context);
            init(context);
        }

        /**
         * Applies the same 12 dp radius to all four corners.
         */
        private void init(Context context)
        {
            // 设置背景和抗锯齿效果
            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setAntiAlias(true);
            // 透明区域保留
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Paint paint = new Paint();
            // 任意区域不做任何处理
            paint.setXfermode(null);

            BlackLog.showLogI(TAG,"dp400:"+DensityUtils.dip2px(context,400));
            float radius = DensityUtils.dip2px(context,12);
            setRadius(radius,radius,radius,radius);
        }

        /**
         * Eight values, an x and a y radius for each corner, in the order top-left, top-right,
         * bottom-right, bottom-left, as Path.addRoundRect expects.
         */
        private final float[] cornerRadii = new float[]
                { 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f };

        /**
         * Cached by onMeasure so that onDraw can size its clip.
         */
        private int measuredHeight;
        private int measuredWidth;

        /**
         * 分别设置四个角的圆角半径(单位像素)
         */
        public void setRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius)
        {
            cornerRadii[0] = topLeftRadius; // Top left
            cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = topRightRadius; // Top right
            cornerRadii[3] = topRightRadius;
            cornerRadii[4] = bottomRightRadius; // Bottom right
            cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = bottomLeftRadius; // Bottom left
            cornerRadii[7] = bottomLeftRadius;
        }

        @Override
        public void onDraw(Canvas canvas)
        {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            BlackLog.showLogI(TAG,"onDraw -> getScrollX:" + scrollX + " getScrollY:" + scrollY);

            // The clip rectangle moves with the scroll offset, so the rounded corners stay on the
            // visible area; with scrollY 500 and a height of 800, the clip spans 500 to 1300.
            int newLeft = 0;
            int newTop = scrollY;
            int newRight = scrollX + measuredWidth;
            int newBottom = newTop + measuredHeight;
            RectF rect =new RectF(
                    newLeft,
                    newTop,
                    newRight,
                    newBottom);

            Path path = new Path();

            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            // The clip is set before super.onDraw, so the page is drawn only inside the rounded
            // path.
            canvas.clipPath(path);

            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Stores the size just measured, so each onDraw can build its clip without measuring
            // again.
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();

            BlackLog.showLogI(TAG,"onMeasure -> widthMeasureSpec:" + widthMeasureSpec + " getMeasuredWidth:" + measuredWidth);
            BlackLog.showLogI(TAG,"onMeasure -> heightMeasureSpec:" + heightMeasureSpec + " getMeasuredHeight:" + measuredHeight);
        }
    }
}
