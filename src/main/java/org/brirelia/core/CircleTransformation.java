/*
 * Cuts a Picasso bitmap to a circle. transform builds a square ARGB_8888 bitmap of the diameter
 * and paints the source into it through a shader whose matrix centre-crops it. It then draws one
 * filled circle and recycles the source. key includes the size, so Picasso caches the result of
 * each diameter separately.
 */
package org.brirelia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that cuts the picture to a circle of the given diameter in pixels. The
 * picture is scaled to fill the circle and centred, so a non-square picture loses its edges. A
 * diameter of 0 or less uses the shorter side of the picture.
 */
public class CircleTransformation implements Transformation {

    private final int size;

    public CircleTransformation(int size) {
        this.size = size;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // E.g. a 200×100 picture with size 0 gives diameter 100.
        int diameter = size > 0 ? size : Math.min(width, height);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

        // Centre crop: scale the shorter side to the diameter and centre the longer one.
        float scale = diameter / (float) Math.min(width, height);
        // Worked example: 200×100 with size 50 gives scale 50/100 = 0.5, so the picture becomes
        // 100×50. It is shifted x = (50 − 100)/2 = −25 and y = (50 − 50)/2 = 0, so the middle 50
        // columns fill the square.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((diameter - width * scale) / 2f, (diameter - height * scale) / 2f);

        // CLAMP would repeat edge pixels, but they never show, because the scaled shorter side
        // equals the diameter and the picture covers the whole square.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(output);
        float radius = diameter / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // output is always a newly created bitmap here, so the source is always recycled, as
        // Picasso expects of a transformation that returns a different bitmap.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "circle(size=" + size + ")";
    }
}
