/*
 * Bitmap helpers: scaling an existing bitmap, and rendering a View that is not on screen into a
 * new ARGB bitmap.
 */
package com.welnemex.sdk.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * 缩放到指定像素尺寸
     */
    public static Bitmap imageScale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 把未挂载的 View 测量, 布局后绘制成图片; 尺寸为 0 时返回 null
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        // UNSPECIFIED lets the view choose the size it wants; layout must then run before draw, or
        // the view would draw with zero bounds.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        // Four bytes per pixel, so a 300 by 100 view needs 120000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
