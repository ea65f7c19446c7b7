/*
 * An ImageSpan whose drawable is drawn vertically centred on the font's ascent-to-descent band
 * rather than sitting on the baseline.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
  public CenteredImageSpan(Context context, Bitmap b) {
    super(context, b);
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
      int top, int y, int bottom, Paint paint) {
    Drawable b = getDrawable();
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    // Midpoint between baseline plus ascent and baseline plus descent, minus half the bounds
    // bottom; e.g. y=100, ascent=-40, descent=10, bottom=30 gives (110+60)/2-15=70 as the
    // drawable's top.
    int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

    canvas.save();
    canvas.translate(x, transY);
    b.draw(canvas);
    canvas.restore();
  }
}
