/*
 * Draws one anti-aliased circle that fits the smaller side of the view, by default as a white 2 dp
 * outline; setCircleColor and setSolidCircle change the paint and redraw.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round dot for page indicators; drawn as an outline unless setSolidCircle() is called.
 */
public class CirclePointView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePointView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSolidCircle() {
        paint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is taken off the radius so that the outline, which straddles the circle,
        // stays inside the bounds. A 20 px view at density 2 has a 4 px stroke and a radius of 10
        // − 2 = 8; a filled dot keeps a radius of 10.
        float stroke = paint.getStyle() == Paint.Style.FILL ? 0 : paint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
