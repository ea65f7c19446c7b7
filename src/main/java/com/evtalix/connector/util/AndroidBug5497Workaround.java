/*
 * Keeps on-screen content clear of the soft keyboard. Each instance registers a global layout
 * listener that compares the height of the window's visible display frame with the root view's
 * height, and treats a gap larger than a quarter of the root height as a shown keyboard. Three
 * static entry points pick the response: shrink the activity's content child, shrink an arbitrary
 * view, or scroll a given main view. usableHeightPrevious stores the last measured height, so each
 * callback acts only when that height changes. Separate helpers read status and navigation bar
 * heights from system resources or the visible frame, and report navigation bar state through
 * window insets.
 */
package com.evtalix.connector.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private int usableHeightPrevious;
    /**
     * Layout params of the watched view plus its height as first read. The shrinking callbacks
     * write a reduced height into these params and later put the saved height back. The
     * constructor used by assistActivityWithMainView leaves both unset, and its callback never
     * reads them.
     */
    private ViewGroup.LayoutParams viewGroupLayoutParams;
    private int viewGroupLayoutParamsHeight;
    /**
     * The view whose visible display frame is measured: the first child of android.R.id.content,
     * or the view handed to the public constructor.
     */
    private final View mChildOfContent;

    /**
     * Nothing stores the new instance; the layout listener it registers holds the only reference,
     * so the return value is not needed.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        ViewTreeObserver viewTreeObserver = mChildOfContent.getViewTreeObserver();
        if (viewTreeObserver != null){
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
        // The original height value, which may be a LayoutParams constant rather than a pixel
        // count, is what the callback restores once the keyboard gap closes.
        viewGroupLayoutParams = mChildOfContent.getLayoutParams();
        viewGroupLayoutParamsHeight = viewGroupLayoutParams.height;

    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass takes this branch unless the
        // visible frame has no height. After that, work is done only when the visible height
        // changes.
        if (usableHeightNow != usableHeightPrevious) {
            // The root view keeps the full window height while the visible frame shrinks under the
            // keyboard, so their difference measures what the keyboard covers.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a root height of 2000 and a visible frame of 1200 give a difference of 800,
            // above 2000/4 = 500, so the view height becomes 2000 - 800 = 1200, the visible frame
            // height. A difference of 300 stays below 500 and restores the saved height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                viewGroupLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                H5GameLog.showLogW("possiblyResizeChildOfContent -> usableHeightSansKeyboard:"+usableHeightSansKeyboard);
                H5GameLog.showLogW("possiblyResizeChildOfContent -> heightDifference:"+heightDifference);
                H5GameLog.showLogW("possiblyResizeChildOfContent -> viewGroupLayoutParams.height:"+viewGroupLayoutParams.height);
            } else {
            	viewGroupLayoutParams.height = viewGroupLayoutParamsHeight;
            }
            // The params object is changed in place, so a new layout pass must be requested for
            // the height change to take effect.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // Fills r with the part of the window not covered by system decorations such as the
        // keyboard; its height is the space left for content.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 获取可视窗口顶部的偏移量（竖屏时即顶部状态栏的高度）。
     */
    private int getStatusBarHeight(){
        // Reads the same visible frame as computeUsableHeight but keeps only its top edge.
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        return statusBarHeight;
    }

    /**
     * 通过系统资源获取顶部状态栏高度
     */
    @SuppressLint("InternalInsetResource")
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name. getIdentifier returns 0 when the name is absent,
        // which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    //初始化建立layout监听
    public static void assistLayoutView(View mainLayout) {
        // Same as calling the public View constructor; the listener it registers keeps the
        // instance reachable.
        new AndroidBug5497Workaround(mainLayout);
    }

    /**
     * Public variant for an arbitrary view: the view itself is resized, against the "no keyboard"
     * height of its root view.
     */
    public AndroidBug5497Workaround(View child) {
    	mChildOfContent = child;
    	ViewTreeObserver viewTreeObserver = mChildOfContent.getViewTreeObserver();
    	if (viewTreeObserver != null) {
    		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    			public void onGlobalLayout() {
    				possiblyResizeWithLinearLayout();
    			}
    		});
    	}
    	// Unlike the activity variant, the passed view itself must already carry layout params, or
    	// this line fails on a null.
    	viewGroupLayoutParams = mChildOfContent.getLayoutParams();
    	viewGroupLayoutParamsHeight = viewGroupLayoutParams.height;
    }

    /**
     * Same keyboard test as possiblyResizeChildOfContent, but the change is applied through
     * setLayoutParams, which requests a layout by itself.
     */
    private void possiblyResizeWithLinearLayout() {

        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // Taken from the root view, which this method does not shrink, so a keyboard that
            // changes height while shown is still measured against the full height.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            if (heightDifference > (usableHeightSansKeyboard / 4)) {

                // keyboard probably just became visible
                viewGroupLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                viewGroupLayoutParams.height = viewGroupLayoutParamsHeight;

            }
            mChildOfContent.setLayoutParams(viewGroupLayoutParams);
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Scrolls rather than resizes. The measured view is still the content frame's first child,
     * while mainView only receives scroll offsets.
     */
    public static void assistActivityWithMainView(Activity activity, View mainView) {
        new AndroidBug5497Workaround(activity, mainView);
    }

    private AndroidBug5497Workaround(final Activity activity, final View mainView) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        ViewTreeObserver viewTreeObserver = mChildOfContent.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContentWithMainView(activity, mainView);
                }
            });
        }
    }

    // 键盘弹出时滚动主视图，而不是改变其高度
    private void possiblyResizeChildOfContentWithMainView(Activity activity, View mainView) {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            H5GameLog.showLogW("possiblyResizeChildOfContentWithMainView -> usableHeightSansKeyboard:"+usableHeightSansKeyboard);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a root height of 2000, a visible frame of 1100 and a navigation bar dimen
            // of 120 give a difference of 900, above 500, so mainView scrolls to y = 900 - 120 =
            // 780. When the gap drops back to a quarter or less, the scroll returns to 0.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                mainView.scrollTo(0, heightDifference - getVirtualNavigationBarHeight(activity));
            } else {
                // keyboard probably just became hidden
                mainView.scrollTo(0, 0);
            }
            mainView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Callback for isNavigationBarExist. The flag is true when the bottom inset equals the
     * navigation bar dimen, and the int is the bottom inset itself.
     */
    interface OnNavigationStateListener {
        void onNavigationState(boolean navigationBarIsCovered, int navigationheight);

    }

    /**
     * 监听窗口底部insets，与虚拟导航栏高度比较，通过回调通知导航栏状态及底部insets的大小
     */
    public void isNavigationBarExist(Activity activity, final OnNavigationStateListener listener) {

        if (null == activity) {
            return;
        }
        //获取虚拟导航栏高度
        final int height = getVirtualNavigationBarHeight(activity);

        // setOnApplyWindowInsetsListener and WindowInsets exist from API 20, so older devices get
        // no listener and never receive the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) { // only 20+ support


            // Set on the decor view, this listener replaces any listener set there earlier and
            // runs each time insets are dispatched to that view.
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(final View view, final WindowInsets insets) {
                    int rs = 0;
                    boolean enable = false;

                    if (null != insets) {
                        rs = insets.getSystemWindowInsetBottom();
                        // Example with a navigation bar dimen of 120: a bottom inset of 120
                        // reports (true, 120), and an inset of 0 reports (false, 0).
                        if (rs == height) {
                            enable = true;
                        }
                    }

                    // A bottom inset larger than the bar height, for example 800, produces no
                    // callback at all.
                    if (null != listener && rs <= height) {
                        listener.onNavigationState(enable, rs);

                    }

                    return insets;
                }
            });
        }
    }

    /**
     * 可以获取底部导航条高度
     */
    private int getVirtualNavigationBarHeight(Context context) {
        int result = 0;
        // Same name lookup as getStatusBarHeight(Context); the result is 0 when the platform
        // defines no navigation_bar_height dimen.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        H5GameLog.showLogW("getVirtualNavigationBarHeight -> virtualNavigationBarHeight:"+result);
        return result;
    }

    /**
     * 获取底部导航条栏高度 = realHeight - 可视窗口底部位置
     */
    private int getVirtualNavigationBarHeight(){
        int virtualNavigationBarHeight = 0;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int realHeight = metrics.heightPixels;
        int usableHeight = r.bottom;
        // Screen height from system display metrics minus the bottom of the visible frame, for
        // example 2340 - 2220 = 120. When a keyboard moves the frame bottom up, the result
        // includes the keyboard height as well.
        virtualNavigationBarHeight = realHeight - usableHeight;

        H5GameLog.showLogW("getVirtualNavigationBarHeight -> realHeightPixels:" + realHeight + " usableHeight:" + usableHeight);
        return virtualNavigationBarHeight;
    }
}
