/*
 * Shows a list of image popups inside a dialog, one item at a time, each with a "show today"
 * checkbox and an optional jump button. initView inflates a layout for the current orientation
 * into the dialog, and restoreState then starts at item 0. displayItem skips items whose image
 * file is missing and dismisses the dialog once the index passes the end. The close button moves
 * to the next item. The jump button, by the item's jump type, loads the link in an embedded
 * rounded-corner WebView, opens it externally, or hands a page name to a registered callback.
 * currentIndex and selected are shared by click handling, display and the saved state.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.entity.CustomerServiceEntity;
import com.welnemex.sdk.core.data.info.FacePaintingInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Drives one WebDialog2 over a fixed item list; the dialog must already have a window when
 * initView runs, because its window attributes are read there.
 */
public class FacePaintingLayout extends BaseLayout {

    /**
     * Log tag
     */
    private static final String LOG_TAG           = "FacePaintingLayout";

    /**
     * Show event
     */
    private static final String SHOW_ACTION       = "show";

    /**
     * Click event
     */
    private static final String CLICK_ACTION      = "click";

    /**
     * View references are only assigned in initView, so click handling and display assume initView
     * has run first.
     */
    private RelativeLayout      faceLayout;
    private LinearLayout        contentLayout;
    private ImageView           closeImage;
    private ImageView           selectImage;
    private ImageView           jumpImage;
    private ImageView           contentImage;
    /**
     * Created lazily by loadWebPage on the first "inside" jump; it stays null until then, which is
     * why the lifecycle methods check it.
     */
    private WebView             webView;

    private TextView            hintText;

    /**
     * Lets the inner WebViewClient call dismissLoading on this layout.
     */
    private BaseLayout          self              = this;

    /**
     * Checkbox state for the item shown now; the close button clears it before moving on.
     */
    private boolean             selected;

    /**
     * Index of the item shown now. It can equal items.size() after the last item, so readers must
     * bound-check it.
     */
    private int                 currentIndex;

    private WebDialog2          dialog;

    /**
     * The caller's list, stored as given; an empty or null list makes restoreState dismiss at
     * once.
     */
    private final ArrayList<FacePaintingInfo.FacePaintingItem> items;

    public FacePaintingLayout(WebDialog2 dialog_, ArrayList<FacePaintingInfo.FacePaintingItem> list, Activity act) {
        super(act);
        dialog = dialog_;
        items = list;
    }

    @Override
    protected void initView() {
        BlackLog.showLogI(LOG_TAG, "initView:");
        // On API 28 and later, lets the dialog window lay out into the short-edge display cutout
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(lp);
        }
        // The orientation at init time picks which of the two layouts is inflated; both must
        // contain every id looked up below.
        boolean isLandscape = mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LayoutInflater inflater = LayoutInflater.from(mGameAct);
        View view;
        if (isLandscape)
            view = inflater.inflate(R.layout.vsdk_layout_face_paint_landscape, null);
        else
            view = inflater.inflate(R.layout.vsdk_layout_face_paint_portrait, null);
        faceLayout = view.findViewById(R.id.layout_face_rl);
        contentLayout = view.findViewById(R.id.layout_face_content_ll);
        contentImage = view.findViewById(R.id.layout_face_content_iv);
        closeImage = view.findViewById(R.id.layout_face_close_iv);
        selectImage = view.findViewById(R.id.layout_face_select_iv);
        jumpImage = view.findViewById(R.id.layout_face_jump_iv);
        hintText = view.findViewById(R.id.layout_face_hint_tv);

        // All four views go to onClick; hintText acts as a tappable label for the checkbox.
        closeImage.setOnClickListener(this);
        selectImage.setOnClickListener(this);
        jumpImage.setOnClickListener(this);
        hintText.setOnClickListener(this);
        // The content is set before restoreState, since restoreState may dismiss the dialog
        // straight away.
        dialog.setContentView(view);

        restoreState();

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentError(int type, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int type, BaseEntity.Response response) {

    }

    @Override
    protected void saveState() {

    }

    @Override
    public void onClick(View v) {
        // Advances past the current item. For example, with 3 items at index 2, the index becomes
        // 3 and showItemAt dismisses the dialog.
        if (v == closeImage) {
            selected = false;
            showItemAt(++currentIndex);
        } else if (v == jumpImage) {
            handleJump();
        } else if (v == selectImage) {
            // Each tap flips the state, saves it at once for the current item, and swaps the
            // checkbox bitmap to match.
            if (selected) {
                selected = false;
                saveTodayShowState(currentIndex, false);
                selectImage.setImageBitmap(BitmapFactory.decodeResource(mGameAct.getResources(), R.drawable.vsdk_termservice_unclicked));
            } else {
                selected = true;
                saveTodayShowState(currentIndex, true);
                selectImage.setImageBitmap(BitmapFactory.decodeResource(mGameAct.getResources(), R.drawable.vsdk_termservice_clicked));
            }
        } else if (v == hintText) {
            // Same toggle as the checkbox, so tapping the hint text has the same effect as tapping
            // the box.
            if (selected) {
                selected = false;
                saveTodayShowState(currentIndex, false);
                selectImage.setImageBitmap(BitmapFactory.decodeResource(mGameAct.getResources(), R.drawable.vsdk_termservice_unclicked));
            } else {
                selected = true;
                saveTodayShowState(currentIndex, true);
                selectImage.setImageBitmap(BitmapFactory.decodeResource(mGameAct.getResources(), R.drawable.vsdk_termservice_clicked));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed only if a jump ever created it.
        super.onDestroy();
        if (null != webView) {
        	webView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Forwards pausing to the lazily created WebView when it exists.
        super.onPause();
        if (webView  != null) {
        	webView.onPause();
        }
    }

    @Override
    public void onResume() {
        // Forwards resuming to the WebView, matching onPause.
        super.onResume();
        if (webView  != null) {
        	webView.onResume();
        }
    }

    @Override
    protected void restoreState() {
        // A null or empty list ends the popup without showing anything.
        if (null == items || items.size() <= 0) {
            dialog.dismissAndReset();
            return;
        }
        displayItem(0);
    }

    /**
     * Sets currentIndex before any checks so that later clicks and saves refer to the item
     * actually shown, including items reached by skipping.
     */
    private void displayItem(int index) {
        currentIndex = index;
        // Running past the end, whether by skipping or by the caller, closes the dialog.
        if (index >= items.size()) {
            dialog.dismissAndReset();
            return;
        }
        FacePaintingInfo.FacePaintingItem item = items.get(index);
        File file = item.getImageFile();
        // Missing images are skipped by recursing to the next index. For example, if item 0's file
        // is absent and item 1's exists, displayItem(0) ends up showing item 1. If every file is
        // absent, the recursion reaches items.size() and dismisses.
        if (!file.exists()) {
            displayItem(++currentIndex);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        contentImage.setImageBitmap(bitmap);
        File jumpImageFile = item.getJumpFile();
        String jumpType = item.getJumpType();
        String jumpPage = item.getJumpPage();
        // The jump button is shown when the item has a link, or when it is of type "game" with a
        // page name. Either way its own image file must exist; otherwise the button is hidden and
        // handleJump cannot be reached.
        if (!TextUtils.isEmpty(item.getJumpLink()) && jumpImageFile != null && jumpImageFile.exists()) {
            Bitmap bitmap1 = BitmapFactory.decodeFile(jumpImageFile.getAbsolutePath());
            jumpImage.setImageBitmap(bitmap1);
            jumpImage.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(jumpType) && jumpType.equals("game") && !TextUtils.isEmpty(jumpPage) && jumpImageFile != null && jumpImageFile.exists()) {
            Bitmap bitmap1 = BitmapFactory.decodeFile(jumpImageFile.getAbsolutePath());
            jumpImage.setImageBitmap(bitmap1);
            jumpImage.setVisibility(View.VISIBLE);
        } else {
            jumpImage.setVisibility(View.GONE);
        }
        // Every newly displayed item starts with the unchecked checkbox image.
        selectImage.setImageBitmap(BitmapFactory.decodeResource(mGameAct.getResources(), R.drawable.vsdk_termservice_unclicked));
        // A "show" event is reported each time an item is actually displayed, not for skipped
        // items.
        LogReportControl.reportFacePaintingLog(mGameAct, SHOW_ACTION, item.getImageId(), item.getImageTitle(), item.getImageUrl());
    }

    /**
     * The WebView is built and added to contentLayout only once; later calls reuse it and only
     * load the new URL.
     */
    protected void loadWebPage(String url) {
        if (null == webView) {
            webView = new CornersWebView(mCtx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            // The dialog's own WebView setup is applied before this layout sets its client.
            dialog.configureWebView(webView);
            webView.setWebViewClient(new FacePaintingWebViewClient());
            contentLayout.addView(webView);
        }
        webView.loadUrl(url);
    }

    /**
     * Reads the JSON object saved for the current role, sets one boolean entry for this item's
     * image id, stamps the time and writes the object back. For example, image id 7 checked for
     * role "r1" stores "fpTadayShowPrefix7": true under the key "facePaintTodayShowr1".
     */
    private void saveTodayShowState(int itemIndex, boolean isShow) {
        String json = SharedPreferencesControl.getString(mGameAct, "facePaintTodayShow" + GameRoleInfo.getInstance().getRoleId(), "");
        try {
            JSONObject jsonObject;
            // An absent or empty saved value starts a fresh object, so the first write for a role
            // still works.
            if (!TextUtils.isEmpty(json)) {
                jsonObject = new JSONObject(json);
            } else {
                jsonObject = new JSONObject();
            }

            jsonObject.put("fpTadayShowPrefix" + items.get(itemIndex).getImageId(), isShow);
            // Overwritten on every toggle, so it holds the time of the latest change for this
            // role.
            jsonObject.put("tpInputTime", DateUtil.getCurrentFormatTime());
            SharedPreferencesControl.putString(mGameAct, "facePaintTodayShow" + GameRoleInfo.getInstance().getRoleId(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogD(LOG_TAG, "updateTodayShowState:" + e.toString());
        }
    }

    /**
     * Undoes what an "inside" jump changed (hidden WebView, white background, hidden image) before
     * showing the next item.
     */
    private void showItemAt(int index) {
        if (index >= items.size()) {
            dialog.dismissAndReset();
        } else {
            if (null != webView) {
                webView.setVisibility(View.GONE);
            }
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            contentImage.setVisibility(View.VISIBLE);
            displayItem(index);
        }
    }

    private String buildUrl(String url){
        // Appends the check-token request's URL suffix to the link through CheckUtil; the same
        // result is built once for the log line and once for the return value.
        CustomerServiceEntity.CheckTokenRequest request = new CustomerServiceEntity.CheckTokenRequest(mGameAct);
        BlackLog.showLogD(LOG_TAG, "complet url:" + CheckUtil.checkLinkAndSpliceParameter(url, request.getUrlSuffix()));
        return CheckUtil.checkLinkAndSpliceParameter(url, request.getUrlSuffix());
    }

    /**
     * Chooses by jump type. "inside" shows the link in the embedded WebView over a white
     * background. "outside" keeps the image and opens the link externally. "game" passes the page
     * name to the registered callback and closes the dialog. A click event is reported only when
     * one of these actually runs.
     */
    private void handleJump() {
        try {
            // Guards against the index having moved past the end.
            if (currentIndex >= items.size()) {
                return;
            }
            String link = items.get(currentIndex).getJumpLink();
            String jumpType = items.get(currentIndex).getJumpType();
            // "game" items are excluded here even when they carry a link, so they always reach the
            // callback branch below. Any other type with a link does nothing.
            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(jumpType) && !jumpType.equals("game")) {
                if (jumpType.equals("inside")) {
                    String url = buildUrl(link);
                    // An empty spliced URL means nothing is opened and no click is reported.
                    if (!TextUtils.isEmpty(url)) {
                        contentImage.setVisibility(View.GONE);
                        contentLayout.setBackgroundColor(Color.WHITE);
                        loadWebPage(url);
                        FacePaintingInfo.FacePaintingItem item = items.get(currentIndex);
                        LogReportControl.reportFacePaintingLog(mGameAct, CLICK_ACTION, item.getImageId(), item.getImageTitle(), item.getImageUrl());
                    }
                } else if (jumpType.equals("outside")) {
                    String url = buildUrl(link);
                    if (!TextUtils.isEmpty(url)) {
                        contentImage.setVisibility(View.VISIBLE);
                        contentLayout.setBackgroundColor(Color.TRANSPARENT);
                        OpenUrlControl.openLinks(mGameAct, url);
                        FacePaintingInfo.FacePaintingItem item = items.get(currentIndex);
                        LogReportControl.reportFacePaintingLog(mGameAct, CLICK_ACTION, item.getImageId(), item.getImageTitle(), item.getImageUrl());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(jumpType) && jumpType.equals("game")) {
                    String pageName = items.get(currentIndex).getJumpPage();
                    // With no callback or no page name, only a warning is logged and the dialog
                    // stays open.
                    if (null != BulletinControl.getFacePaintingCallback() && !TextUtils.isEmpty(pageName)) {
                        BulletinControl.getFacePaintingCallback().onSuccess(pageName);
                        FacePaintingInfo.FacePaintingItem item = items.get(currentIndex);
                        LogReportControl.reportFacePaintingLog(mGameAct, CLICK_ACTION, item.getImageId(), item.getImageTitle(), item.getImageUrl());
                        dialog.dismissAndReset();
                    } else {
                        BlackLog.showLogW(LOG_TAG, "Page Error");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while jumping is printed and dropped, and the current item stays on
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading indicator once a page finishes or fails, and decides which navigations
     * stay inside the embedded WebView.
     */
    class FacePaintingWebViewClient extends WebViewClient {

        /**
         * 开始加载
         * @param view WebView
         * @param url 完整的url地址
         * @param favicon 当前页面的icon
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BlackLog.showLogD("webView = " + view + " onPageStarted() url = " + url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BlackLog.showLogD("webView = " + view + " onPageFinished() url = " + url);
            // Ends the loading indicator for both successful and failed loads.
            self.dismissLoading();
        }


        /**
         * 加载失败的回调
         * @param view WebView
         * @param errorCode 代表着对应的错误码，如找不到404页面
         * @param description 错误的描述
         * @param failingUrl 加载失败的
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BlackLog.showLogE("webView = " + view + " onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
            // The newer error overload also calls this one for main-frame failures, so it can run
            // twice for one failure.
            self.dismissLoading();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // The check applies only above API 23; on older devices HTTP errors neither log nor
            // dismiss loading here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + view + " onReceivedHttpError request -> [ url = " + request.getUrl()
                        + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ] response -> ["
                        + " StatusCode = " + errorResponse.getStatusCode() + " MimeType = " + errorResponse.getMimeType() + " ReasonPhrase = " +
                        errorResponse.getReasonPhrase() + " Encoding = " + errorResponse.getEncoding() + " ]");
                self.dismissLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returns true in every path. http and https URLs are loaded by hand into this same
            // view, and other schemes go to OpenUrlControl. At API 23 and below this overload
            // loads nothing itself.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogD("request webView = " + view + " shouldOverrideUrlLoading -> url:" + request.getUrl().toString());
                try {
                    String url = request.getUrl().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        OpenUrlControl.openLinks(mGameAct, url);
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {

                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + view + " onReceivedError request -> [ url = " + request.getUrl()
                        + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ] error -> ["
                        + " ErrorCode = " + error.getErrorCode() + " Description = " + error.getDescription() + " ]");
                self.dismissLoading();
                // Main-frame failures are also passed to the legacy overload, keeping one error
                // path for logging.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }

        /**
         * 不推荐使用的方法
         * @param view WebView
         * @param url 重定向的地址
         */
        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same routing as the request-based overload: non-http schemes are opened externally,
            // web URLs are reloaded into this view, and true is always returned.
            BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    OpenUrlControl.openLinks(mGameAct, url);
                    return true;
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * A WebView whose drawing is clipped to a rounded rectangle built from the measured size and
     * the current scroll offset.
     */
    public static class CornersWebView extends WebView {

        protected final String TAG = "CornersWebView";

        /**
         * Eight values in the x/y-pair order that Path.addRoundRect expects: top-left, top-right,
         * bottom-right, then bottom-left.
         */
        private final float[]  cornerRadii;

        public CornersWebView(Context context){
            super(context);
            // All radii are zero until initPaint sets them through setRadius during construction.
            cornerRadii = new float[]{0,0,0,0,0,0,0,0,};
            initPaint(context);
        }

        /**
         * Cached in onMeasure so that onDraw can build the clip shape without measuring again.
         */
        private int measuredWidth, measuredHeight;

        private void initPaint(Context context) {
            Paint clipPaint = new Paint();
            clipPaint.setColor(Color.WHITE);
            clipPaint.setAntiAlias(true);
            PorterDuffXfermode clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            clipPaint.setXfermode(clipXfermode);

            Paint screenPaint = new Paint();
            screenPaint.setXfermode(null);

            // All four corners use the same 8dp radius, converted to pixels for this context.
            float leftTopRadius = DensityUtils.dip2px(context, 8f);
            float rightTopRadius = leftTopRadius;
            float bottomRightRadius = leftTopRadius;
            float bottomLeftRadius = leftTopRadius;

            setRadius(leftTopRadius, rightTopRadius, bottomRightRadius, bottomLeftRadius);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int getScrollX = getScrollX();
            int getScrollY = getScrollY();
            BlackLog.showLogI(TAG, "onDraw -> getScrollX:" + getScrollX + " getScrollY:" + getScrollY);
            Path path = new Path();
            // The vertical bounds move with scrollY, so the rounded clip follows the visible
            // window as the page scrolls; the right edge adds scrollX to the measured width.
            path.addRoundRect(new RectF(0, getScrollY, getScrollX + measuredWidth, getScrollY + measuredHeight), cornerRadii, Path.Direction.CW);
            // Clipping comes before super.onDraw so that the page content itself is cut to the
            // rounded shape.
            canvas.clipPath(path);
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Stored after super.onMeasure, when the measured size is valid.
            measuredWidth = this.getMeasuredWidth();
            measuredHeight = this.getMeasuredHeight();
            BlackLog.showLogI(TAG, "onMeasure -> widthMeasureSpec:" + widthMeasureSpec + " getMeasuredWidth:" + measuredWidth);
            BlackLog.showLogI(TAG, "onMeasure -> heightMeasureSpec:" + heightMeasureSpec + " getMeasuredHeight:" + measuredHeight);
        }

        /**
         * Each corner uses the same value for its x and y radius, giving circular corners.
         */
        public void setRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;

            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;

            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;

            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;
        }
    }
}
