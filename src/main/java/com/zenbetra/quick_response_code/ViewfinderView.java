/*
 * Computes a centred square from the view's size on every draw, darkens the four strips around it
 * and outlines it. drawResultBitmap and clearResult set or drop a stored bitmap and ask for a
 * redraw. While a bitmap is set, the mask turns darker and the bitmap fills the square.
 */
package com.zenbetra.quick_response_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Drawn over the camera preview of {@link DecoderActivity}: darkens everything outside a centred
 * square frame, outlines the frame and, after a decode, shows the decoded frame inside it.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = Color.argb(0x60, 0, 0, 0);
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int RESULT_BACKGROUND_COLOR = Color.argb(0xB0, 0, 0, 0);
    /**
     * The frame side is this part of the shorter side of the view.
     */
    private static final float FRAME_PART = 5f / 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private Bitmap resultBitmap;

    public ViewfinderView(Context context) {
        super(context);
    }

    /**
     * Shows the given bitmap inside the frame until {@link #clearResult()} is called.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    public void clearResult() {
        resultBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the view has no size, so nothing is drawn.
        if (width == 0 || height == 0) {
            return;
        }
        // For example, 1080x1920 gives a side of 675, a left of (1080 - 675) / 2 = 202 and a top
        // of (1920 - 675) / 2 = 622.
        int side = (int) (Math.min(width, height) * FRAME_PART);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? RESULT_BACKGROUND_COLOR : MASK_COLOR);
        // The four strips (above, left, right, below) do not overlap, so the translucent mask is
        // never painted twice at any spot.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // The whole bitmap is stretched into the square, so a 640x480 frame is squeezed
            // without keeping its shape.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        }

        // The single paint switches between fill and stroke within each draw. The outline is 2dp
        // wide and is drawn last, over the bitmap.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
