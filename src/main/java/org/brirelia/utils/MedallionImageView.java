/*
 * onDraw turns whatever drawable is set into a bitmap and scales it so its shorter side equals the
 * circle's diameter. It centres the bitmap through a shader matrix, paints a circle with that
 * shader and then strokes the ring over the circle's edge. A bitmap drawable is used directly. Any
 * other drawable is rendered into a bitmap once, and the result is cached together with the
 * drawable it came from.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture as a medallion: cut to a circle, centred and filling it, in a
 * thin white ring. The drawable given to the constructor is shown until another picture is set
 * (EWLoader.loadTarget sets the loaded one with setImageBitmap).
 */
public class MedallionImageView extends ImageView {

    /**
     * Ring width in dp, converted to pixels once in init using the screen density.
     */
    private static final float RING_WIDTH_DP = 1.5f;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private Drawable mRenderedDrawable;
    private Bitmap mRenderedBitmap;

    public MedallionImageView(Context context, Drawable defaultDrawable) {
        super(context);
        init();
        setImageDrawable(defaultDrawable);
    }

    public MedallionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStrokeWidth(RING_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn until the view is larger than its padding.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The circle is the largest that fits the padded area and is centred in it: a 100 x 80
        // area gives a diameter of 80.
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float ring = mRingPaint.getStrokeWidth();
        float radius = diameter / 2f;

        Bitmap bitmap = getBitmap(getDrawable(), width, height);
        if (bitmap != null) {
            // Scaling by the shorter side makes the bitmap cover the whole circle. A 200 x 100
            // bitmap in an 80 px circle gets scale 0.8, becomes 160 x 80, and is shifted so its
            // centre lies on the circle's centre. Whatever lies outside the circle is not painted.
            float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            // A new shader is built on every draw, so it always uses the current bitmap. The
            // shader only supplies the colours; the circle gives the shape.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        }
        // The ring lies just inside the circle's edge.
        canvas.drawCircle(cx, cy, radius - ring / 2f, mRingPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Reuses the earlier rendering while the same non-bitmap drawable is still set, instead of
        // drawing it into a new bitmap on every frame.
        if (drawable == mRenderedDrawable && mRenderedBitmap != null) {
            return mRenderedBitmap;
        }
        // A drawable without an intrinsic size, such as a plain colour, is rendered at the size of
        // the padded area.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        mRenderedDrawable = drawable;
        mRenderedBitmap = bitmap;
        return bitmap;
    }
}
