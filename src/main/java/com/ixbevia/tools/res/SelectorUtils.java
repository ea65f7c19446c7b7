/*
 * Builds pressed-state colour lists and drawables and installs them on views. Each selector lists
 * the pressed state before the empty normal state, because Android picks the first entry whose
 * states match and the empty set matches everything.
 */
package com.ixbevia.tools.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * 按下态选择器
 */
public class SelectorUtils {

    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    /**
     * An empty state set matches any state, so it must stay the last entry of each selector.
     */
    private static final int[] STATE_NORMAL = new int[]{};

    public static ColorStateList getColorSelector(Context context, int normalColorRes, int pressedColorRes) {
        int normal = context.getResources().getColor(normalColorRes);
        int pressed = context.getResources().getColor(pressedColorRes);
        // The pressed state maps to the colour of pressedColorRes, and every other state maps to
        // the colour of normalColorRes.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_NORMAL}, new int[]{pressed, normal});
    }

    public static Drawable getDrawableSelector(Context context, int normalDrawableRes, int pressedDrawableRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, context.getResources().getDrawable(pressedDrawableRes));
        drawable.addState(STATE_NORMAL, context.getResources().getDrawable(normalDrawableRes));
        return drawable;
    }

    /**
     * 按下时背景变为 pressedColorRes; 不拦截触摸事件
     */
    public static void setLayoutOnTouchBackgroundColorSelector(Context context, View layout, int pressedColorRes) {
        // The view's current background becomes the normal state; if the view has no background, a
        // transparent colour is used instead.
        Drawable normal = layout.getBackground();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(context.getResources().getColor(pressedColorRes)));
        drawable.addState(STATE_NORMAL, normal != null ? normal : new ColorDrawable(Color.TRANSPARENT));
        layout.setBackground(drawable);
    }

    /**
     * 布局按下时其中 textViewId 的文字颜色随之变化; 不拦截触摸事件
     */
    public static void setLayoutTextViewOnTouchTextColorSelector(Context context, View layout, int textViewId, int normalColorRes, int pressedColorRes) {
        TextView textView = layout.findViewById(textViewId);
        // Duplicating the parent state lets the text view take on the layout's pressed state, so
        // its colour list switches when the layout is pressed.
        textView.setDuplicateParentStateEnabled(true);
        textView.setTextColor(getColorSelector(context, normalColorRes, pressedColorRes));
    }
}
