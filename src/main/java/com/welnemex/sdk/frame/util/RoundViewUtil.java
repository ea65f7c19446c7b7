/*
 * Builds a bitmap of a drawable resource with one rounded top corner. round first paints the
 * drawable at the target size. It then redraws that bitmap through a path whose corners have the
 * given radii, which leaves the cut corner transparent.
 */
package com.welnemex.sdk.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 生成单个圆角的背景图
 */
public class RoundViewUtil {

    public static Bitmap roundOfLeftTop(Context context, int drawableRes, int width, int height, int radiusPx) {
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the first pair is set here.
        return round(context, drawableRes, width, height, new float[]{radiusPx, radiusPx, 0, 0, 0, 0, 0, 0});
    }

    public static Bitmap roundOfRightTop(Context context, int drawableRes, int width, int height, int radiusPx) {
        return round(context, drawableRes, width, height, new float[]{0, 0, radiusPx, radiusPx, 0, 0, 0, 0});
    }

    /**
     * 宽或高为 0 (视图尚未布局) 时返回 null
     */
    private static Bitmap round(Context context, int drawableRes, int width, int height, float[] radii) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, width, height);
        // The drawable is stretched to fill the whole bitmap before the corner is cut.
        drawable.draw(new Canvas(source));

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        // Pixels outside the rounded path are never painted, so they stay transparent in the new
        // bitmap.
        new Canvas(result).drawPath(path, paint);
        return result;
    }
}
