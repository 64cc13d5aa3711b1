/*
 * Picasso calls transform on each loaded bitmap and caches the result under key(). The source is
 * painted through a clamped BitmapShader into one rounded rectangle on a new transparent bitmap of
 * the same size, and the source is then recycled.
 */
package org.brirelia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the picture with the given radius and leaves
 * a transparent margin of the given width around it (both in pixels). The result keeps the size
 * of the source.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        // ARGB_8888 gives the result an alpha channel for the cut corners and the margin, even
        // when the source has none.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader samples the source at the same coordinates, so the margin crops the picture's
        // edges rather than shrinking it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(output);
        // Example: a 200x100 source with margin 4 gives the rectangle (4,4)-(196,96).
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Picasso expects the source to be recycled when a different bitmap is returned;
        // createBitmap above always makes a new one.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso keys its cache on this string, so it must change with radius or margin; two
        // instances with equal values share cached results.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
