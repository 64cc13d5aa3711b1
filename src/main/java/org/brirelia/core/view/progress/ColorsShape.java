/*
 * Draws a multi-coloured bar. draw splits the shape's width evenly among the colours and strokes
 * one horizontal segment per colour along the vertical middle, using the paint it is handed. A
 * null or empty colour array draws nothing.
 */
package org.brirelia.core.view.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Horizontal bar split into equal parts, one per colour, from left to right. The bar is
 * strokeWidth pixels high and centred vertically in the shape's bounds.
 */
public class ColorsShape extends Shape {

    private final float mStrokeWidth;
    private final int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (mColors == null || mColors.length == 0) {
            return;
        }
        // E.g. width 300 with three colours gives the segments 0–100, 100–200 and 200–300.
        float width = getWidth();
        float centerY = getHeight() / 2f;
        float part = width / mColors.length;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        // BUTT caps stop each segment exactly at its end points, so neighbouring colours do not
        // overlap.
        paint.setStrokeCap(Paint.Cap.BUTT);
        for (int i = 0; i < mColors.length; i++) {
            paint.setColor(mColors[i]);
            float left = i * part;
            // The last part runs to the edge so rounding leaves no gap.
            float right = i == mColors.length - 1 ? width : left + part;
            canvas.drawLine(left, centerY, right, centerY, paint);
        }
    }
}
