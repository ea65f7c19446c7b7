/*
 * Adjusts a view when the soft keyboard opens or closes. Each constructor registers a global
 * layout listener that measures the window's visible frame. When that height differs from the last
 * recorded one, it is compared with the root view height, and a gap larger than a quarter of the
 * root counts as a shown keyboard. Depending on the constructor, the watched view's layout height
 * is shrunk to the visible height or restored, or a separate main view is scrolled up or back to
 * 0. Callers keep no reference; the listener keeps the instance reachable.
 */
package com.ixbevia.tools.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 处理某些系统的软键盘弹出问题
 */
public class AndroidBug5497Workaround {

    /**
     * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
     */
    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }
    /**
     * The activity must already have its content view set, since the constructor reads the first
     * child of android.R.id.content.
     */
    public static void assistActivityWithMainView (Activity activity,View mainView) {
        new AndroidBug5497Workaround(activity,mainView);
    }

    /**
     * View whose tree is observed and whose visible frame is measured; the two height-adjusting
     * modes also resize it.
     */
    private final View mChildOfContent;

    public static void assistLayoutView (View content) {
        new AndroidBug5497Workaround(content);
    }

    /**
     * Starts at 0, so the first layout pass always runs the comparison.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams viewGroupLayoutParams;
    /**
     * Layout height captured at construction and restored when the keyboard is judged hidden; the
     * activity-plus-main-view mode never sets these two fields.
     */
    private int viewGroupLayoutParamsHeight;

    private int getStatusBarHeight(Context context) {
        int result = 0;
        @SuppressLint("InternalInsetResource") int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the pixel size of the platform dimen "navigation_bar_height", or 0 when no such
     * resource id exists.
     */
    private int getVirtualNavigationBarHeight(Context context) {
        int result = 0;
        @SuppressLint("InternalInsetResource")
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) { //检查虚拟键是否存在
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    private AndroidBug5497Workaround(Activity activity, View mainView) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        ViewTreeObserver mObserver = mChildOfContent.getViewTreeObserver();
        if (mObserver != null) {
            mObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContentWithMainView(activity,mainView);
                }
            });
        }
    }
    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        ViewTreeObserver mObserver = mChildOfContent.getViewTreeObserver();
        if (mObserver != null) {
            mObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
        viewGroupLayoutParams = mChildOfContent.getLayoutParams();
        viewGroupLayoutParamsHeight = viewGroupLayoutParams.height;
    }
    public AndroidBug5497Workaround(View content) {
        mChildOfContent = content;
        ViewTreeObserver mObserver = mChildOfContent.getViewTreeObserver();
        if (mObserver != null) {
            mObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeWithLinearLayout();
                }
            });
        }
        viewGroupLayoutParams = mChildOfContent.getLayoutParams();
        viewGroupLayoutParamsHeight = viewGroupLayoutParams.height;
    }
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // The visible frame excludes the area the keyboard covers, so this value drops when it
        // opens.
        return r.bottom - r.top;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // For example, root 2000 and usable 1200 give a difference of 800, above 2000/4 = 500,
            // so the height becomes 1200; usable 1900 gives 100 and restores the saved height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                viewGroupLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                viewGroupLayoutParams.height = viewGroupLayoutParamsHeight;
            }
            // The params object was changed in place, so a layout request is needed for the new
            // height to apply.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private void possiblyResizeChildOfContentWithMainView(Activity content, View mainView) {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // mainView is scrolled by the covered height minus the navigation bar height, e.g. 800
            // - 120 = 680 px; once the difference is a quarter of the root or less, the scroll
            // returns to 0.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                mainView.scrollTo(0, heightDifference - getVirtualNavigationBarHeight(content));
            } else {
                // keyboard probably just became hidden
                mainView.scrollTo(0, 0);
            }
            mainView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 这里使用线性布局
     */
    private void possiblyResizeWithLinearLayout() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                viewGroupLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                viewGroupLayoutParams.height = viewGroupLayoutParamsHeight;
            }
            // Reassigning the params makes the view apply the changed height.
            mChildOfContent.setLayoutParams(viewGroupLayoutParams);
            usableHeightPrevious = usableHeightNow;
        }
    }

}
