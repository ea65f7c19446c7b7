/*
 * Builds a dialog that pages through bulletin images and, when one is tapped, replaces the pager
 * with a rounded web view showing that item's link. initView inflates the layout and, in
 * landscape, resizes the content box. It then wires the pager and its page-change listener and
 * sets the dialog content. After that, restoreState builds rounded image views and indicator dots
 * from the singleton event list, and only then does the adapter receive those views. The views and
 * jumpUrls lists are filled in step, so page index i maps to jumpUrls.get(i). Pause, resume and
 * destroy are passed on to the web view once it exists.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.data.info.BulletinEventInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.core.ui.widget.CirclePointView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BulletinEventLayout extends BaseLayout {
    private static final String TAG = "BulletinEventLayout";
    private LinearLayout contentLayout;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private BulletinPagerAdapter pagerAdapter;
    private ImageView closeButton;
    /**
     * Pages built by restoreState; an image and its URL are added together, so this list and
     * jumpUrls always have the same length and order.
     */
    private ArrayList<View> views;
    private WebDialog2 dialog;
    private ArrayList<String> jumpUrls;
    private WebView webView;

    public BulletinEventLayout(WebDialog2 dialog, Activity gameAct) {
        super(gameAct);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        BlackLog.showLogI(TAG, "initView:");
        View contentView = LayoutInflater.from(mGameAct).inflate(R.layout.vsdk_layout_bulletin_event, null);
        contentLayout = contentView.findViewById(R.id.centent_ll);
        Resources resources = mGameAct.getResources();
        Configuration config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，调整 contentLayout 的宽高
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // The shorter screen side minus 100dp becomes the height, and the width is 1.79 times
            // that. For example, a 1080px-high landscape screen at 3x density gives 1080-300=780
            // tall and (int)(780*1.79)=1396 wide.
            int minScreen = Math.min(ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth()) - ScreenUtil.dpToPx(100);
            layoutParams.height = minScreen;
            layoutParams.width = (int) (minScreen * 1.79);
            contentLayout.setLayoutParams(layoutParams);
        }
        closeButton = contentView.findViewById(R.id.close_iv);
        closeButton.setOnClickListener(this);
        // 获取指示器布局
        indicatorLayout = contentView.findViewById(R.id.indicator_ll);
        viewPager = contentView.findViewById(R.id.viewpage_vp);
        pagerAdapter = new BulletinPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The pager still has no pages here, but restoreState reads getCurrentItem to pick the
        // highlighted dot, so dot 0 starts orange.
        viewPager.setCurrentItem(0);
        pagerAdapter.addClickListener(this::onPageItemClick);

        // 设置ViewPager的页面改变监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 监听页面滚动事件
            }

            @Override
            public void onPageSelected(int position) {
                // 页面被选中时调用
                BlackLog.showLogI(TAG, "position:" + position);
                // 更新圆点的状态
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    if (position == i) {
                        ((CirclePointView) indicatorLayout.getChildAt(i)).setCircleColor(mGameAct.getResources().getColor(R.color.vsdk_orange));
                    } else {
                        ((CirclePointView) indicatorLayout.getChildAt(i)).setCircleColor(Color.WHITE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 监听页面滚动状态变化事件
            }
        });
        // The order matters: restoreState needs indicatorLayout and viewPager already found, and
        // setViews must follow restoreState so the adapter gets the filled list rather than null.
        dialog.setContentView(contentView);
        restoreState();
        pagerAdapter.setViews(views);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener; image taps go through the
        // adapter's click callback instead.
        if (view == closeButton) {
            dialog.dismissAndReset();
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // Both lists are replaced with fresh ones on each call, and an empty or null event list
        // leaves the pager with zero pages and no dots.
        List<BulletinEventInfo.BulletinEvnetItem> urls = BulletinEventInfo.getInstance().getEventList();
        // 创建一个包含多个页面的列表
        views = new ArrayList<>();
        jumpUrls = new ArrayList<>();
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = new ImageView(mCtx);
                // Portrait pages are 330x590dp and landscape swaps them to 590x330dp, matching the
                // landscape content box, which is about 1.79 times as wide as it is tall.
                int w = ScreenUtil.dpToPx(330);
                int h = ScreenUtil.dpToPx(590);
                if (mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    w = ScreenUtil.dpToPx(590);
                    h = ScreenUtil.dpToPx(330);
                }
                int radius = DensityUtils.dip2px(mGameAct, 8);
                // An item whose file is missing or cannot be decoded is skipped entirely, URL
                // included, which keeps the page index and the URL index aligned.
                File file = urls.get(i).getImageFile();
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        // 将图片绘制为圆角位图
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        // The whole source image is stretched into w x h with no regard for aspect
                        // ratio, and the drawing is clipped to a rounded rectangle with 8dp
                        // corners (eight values, an x and y radius per corner).
                        Bitmap dist = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(dist);
                        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        RectF rectF = new RectF(0, 0, w, h);
                        float mRadius = radius;
                        float[] mRadiusArray = new float[]{mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius, mRadius};
                        Path path = new Path();
                        path.addRoundRect(rectF, mRadiusArray, Path.Direction.CW);
                        canvas.clipPath(path);
                        canvas.drawBitmap(bitmap, rectSrc, rectF, paint);
                        imageView.setImageBitmap(dist);
                        // 添加页面到列表中
                        jumpUrls.add(urls.get(i).getJumpUrl());
                        views.add(imageView);
                    }
                }
            }
            // 初始化指示器圆点
            for (int i = 0; i < views.size(); i++) {
                // Dots are 10dp circles with a 5dp right margin, white except the one matching the
                // current item.
                CirclePointView circle = new CirclePointView(mCtx);
                circle.setCircleColor(Color.WHITE); // 圆的颜色
                circle.setSolidCircle();
                if (viewPager.getCurrentItem() == i) {
                    circle.setCircleColor(mGameAct.getResources().getColor(R.color.vsdk_orange));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10));
                layoutParams.setMargins(0, 0, ScreenUtil.dpToPx(5), 0);
                circle.setLayoutParams(layoutParams);
                indicatorLayout.addView(circle);
            }
        }
    }

    /**
     * The position tag passed by the adapter is ignored; the tapped page is taken as the current
     * pager item. If checkLink rejects the URL, the tap does nothing.
     */
    private void onPageItemClick(Object o) {
        String url = jumpUrls.get(viewPager.getCurrentItem());
        BlackLog.showLogE(TAG, "url:" + url);
        if (CheckUtil.checkLink(url)) {
            // Existing children are cleared and the pager and dots hidden before the web view is
            // added, so only the web page remains visible in the dialog.
            contentLayout.removeAllViews();
            indicatorLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            showWebPage(url);
        }
    }

    /**
     * The web view is kept in a field so the lifecycle methods below can reach it;
     * configureWebView runs before loadUrl so its settings apply to the first load.
     */
    protected void showWebPage(String link) {
        // 创建WebView并加载URL
        webView = new CornersWebView(mCtx);
        // 设置WebView的布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        dialog.configureWebView(webView);
        webView.loadUrl(link);
        // 将WebView添加到contentLayout中
        contentLayout.addView(webView);
    }


    @Override
    public void onPresentSuccess(int tag, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int tag, ErrorInfo errorInfo) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView stays null until a valid link has been tapped, so these lifecycle calls are
        // no-ops before then.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    /**
     * Pages are prebuilt views rather than views inflated per position: instantiateItem attaches
     * the stored view itself and destroyItem detaches it, so each view sits in at most one
     * container.
     */
    static class BulletinPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        public BulletinPagerAdapter() {

        }

        /**
         * The caller's list is copied into the adapter's own list, and notifyDataSetChanged makes
         * the pager re-read getCount.
         */
        private void setViews(ArrayList<View> views) {
            this.views.clear();
            this.views.addAll(views);
            notifyDataSetChanged();
        }

        public void addClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        protected void addOnClickListener(View itemView) {
            itemView.setOnClickListener((v) -> dispatchClick(v));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 将页面位置保存在Tag里面
            View v = views.get(position);
            // The position stored in the tag is what dispatchClick hands to the listener.
            v.setTag(position);
            addOnClickListener(v);
            container.addView(v);
            return v;
        }

        private ItemClickListener clickListener;

        private void dispatchClick(View v) {
            BlackLog.showLogI(TAG, "onClick:");
            // Taps before addClickListener has been called are logged and otherwise ignored.
            if (clickListener != null) {
                clickListener.onClick(v.getTag());
            }
        }

        interface ItemClickListener {
            void onClick(Object object);
        }
    }

    /**
     * A WebView that clips its drawing to a rounded rectangle, using corner radii from setRadius
     * and the size cached in onMeasure.
     */
    public static class CornersWebView extends WebView {

        protected final String TAG = "CornersWebView";
        private final float[] radii;
        private int measuredWidth;
        private int measuredHeight;

        public CornersWebView(Context context) {
            super(context);
            radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            initCorners(context);
        }

        private void initCorners(Context context) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            new Paint().setXfermode(null);
            // All four corners default to 8dp, the same radius used for the bulletin images.
            float roundRadius = DensityUtils.dip2px(context, 8);
            setRadius(roundRadius, roundRadius, roundRadius, roundRadius);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            BlackLog.showLogI(TAG, "onDraw -> getScrollX:" + scrollX + " getScrollY:" + scrollY);

            // 按圆角路径裁剪可见区域
            Path path = new Path();
            // The top and bottom are shifted by scrollY so the clip follows the visible window as
            // the content scrolls. For example, with scrollY 400 and height 800 the clip spans y
            // 400 to 1200.
            RectF rectF = new RectF(0, scrollY, scrollX + measuredWidth, scrollY + measuredHeight);
            path.addRoundRect(rectF, radii, Path.Direction.CW);
            canvas.clipPath(path);
            // 调用父类绘制内容
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // These sizes are cached for onDraw; before the first measure pass both are 0, which
            // would clip everything away.
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
            BlackLog.showLogI(TAG, "onMeasure -> widthMeasureSpec:" + widthMeasureSpec + " getMeasuredWidth:" + measuredWidth);
            BlackLog.showLogI(TAG, "onMeasure -> heightMeasureSpec:" + heightMeasureSpec + " getMeasuredHeight:" + measuredHeight);
        }

        /**
         * Path.addRoundRect takes eight values, an x and y radius per corner, clockwise from
         * top-left; each corner gets the same value twice, so the corners are circular.
         */
        public void setRadius(float leftTop, float rightTop, float rightBottom, float leftBottom) {
            this.radii[0] = leftTop;
            this.radii[1] = leftTop;
            this.radii[2] = rightTop;
            this.radii[3] = rightTop;
            this.radii[4] = rightBottom;
            this.radii[5] = rightBottom;
            this.radii[6] = leftBottom;
            this.radii[7] = leftBottom;
        }
    }
}
