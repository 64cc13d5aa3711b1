/*
 * Custom onDraw replaces ImageView's own drawing: it gets a bitmap for the current drawable,
 * scales it so its shorter side matches the circle, centres it and paints a circle filled through
 * a bitmap shader. Drawables that are not bitmaps are rendered once into an offscreen bitmap,
 * which is reused until a different drawable object is drawn. The paint and shader matrix are
 * reused across draws; only the shader is rebuilt each time.
 */
package org.brirelia.taxi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture cut to a circle (avatars). The picture fills the circle and
 * is centred, so the edges of a non-square picture are cut off; the circle's diameter is the
 * shorter side of the view inside its padding.
 */
public class RoundedImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /**
     * Bitmap drawn from a drawable that is not a BitmapDrawable, kept until the drawable changes.
     */
    private Drawable mRenderedDrawable;
    private Bitmap mRenderedBitmap;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap(getDrawable(), width, height);
        // Returning here draws nothing, not even the ImageView's usual drawing, since super.onDraw
        // is never called.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float diameter = Math.min(width, height);
        // Scaling by the shorter bitmap side makes the bitmap cover the whole circle: a 200x100
        // bitmap in an 80x120 area gives diameter 80, scale 0.8, and the bitmap is drawn at
        // 160x80.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mShaderMatrix.setScale(scale, scale);
        // Translating after scaling puts the centre of the scaled bitmap on the circle's centre,
        // so equal margins are cut from both ends of the longer side.
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == mRenderedDrawable && mRenderedBitmap != null) {
            return mRenderedBitmap;
        }
        // A drawable with no intrinsic size, such as a plain colour, is rendered at the view's
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        // Only the last rendered drawable is remembered; drawing a different one replaces the
        // cached bitmap.
        mRenderedDrawable = drawable;
        mRenderedBitmap = bitmap;
        return bitmap;
    }
}
