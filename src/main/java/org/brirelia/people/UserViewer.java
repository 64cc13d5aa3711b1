/*
 * Custom view drawing an outlined circle in the default color, with either a plus sign or a '+N'
 * count above the seats label inside it. Position and size all derive from getHeight(), so the
 * drawing assumes a width of at least the height. setPassangerVisibitity picks the count text over
 * the plus sign, and setCountPlace supplies N.
 */
package org.brirelia.people;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.brirelia.R;

public class UserViewer extends View {
    private static final int DEFAULT_LOGO_SIZE = 50;

    private Path pathHor;
    private Path pathVert;
    private Paint circlePaint;
    private Paint textPaint;

    private float sizeLine;
    private int countPlace = 0;
    /**
     * This flag chooses the count text over the plus sign; it does not change the view's
     * visibility.
     */
    private boolean isVisible = false;
    private int defaultColor = 0;

    private String seats;
    private float sizeText;
    private float density;

    public UserViewer(Context context) {
        super(context);
        configCirclePaint();
        seats = getResources().getString(R.string.seats);
        defaultColor = getResources().getColor(R.color.default_grean_color);
        sizeText = getResources().getDimension(R.dimen.user_viewer_textsize);
        density = getResources().getDisplayMetrics().density;
    }

    public UserViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        configCirclePaint();
        seats = getResources().getString(R.string.seats);
        defaultColor = getResources().getColor(R.color.default_grean_color);
        sizeText = getResources().getDimension(R.dimen.user_viewer_textsize);
        density = getResources().getDisplayMetrics().density;
    }

    public UserViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configCirclePaint();
        seats = getResources().getString(R.string.seats);
        defaultColor = getResources().getColor(R.color.default_grean_color);
        sizeText = getResources().getDimension(R.dimen.user_viewer_textsize);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One density-independent pixel wide outline
        sizeLine = 1*density;
        circlePaint.setColor(defaultColor);
        circlePaint.setStrokeWidth(sizeLine);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        // These are integer halves of the height: at height 135 and density 3 the circle is
        // centred at (67, 67) with radius 67 - 3 = 64, which keeps the stroke inside the bounds.
        canvas.drawCircle(getHeight()/2, getHeight() / 2, getHeight() / 2 - sizeLine, circlePaint);
        if (isVisible) {
            drawPlaceCount(canvas);
        } else {
            drawPlus(canvas);
        }
    }

    private void configCirclePaint(){
        pathHor = new Path();
        pathVert = new Path();
        circlePaint = new Paint();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void drawPlaceCount(Canvas canvas) {
        textPaint.setTextSize(sizeText);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(defaultColor);
        String text = "+"+String.valueOf(countPlace);
        // The '+N' baseline sits at mid-height and the label's baseline at getHeight() / 4 * 3.
        // Because of integer division, that is 33 * 3 = 99 at height 135.
        canvas.drawText(text, getHeight() / 2, getHeight() / 2, textPaint);
        canvas.drawText(seats, getHeight() / 2, getHeight() / 4 * 3, textPaint);
    }

    private void drawPlus(Canvas canvas){
        pathHor.reset();
        // Both strokes run from a third to two thirds of the height, 45 to 90 at height 135, using
        // circlePaint as configured in onDraw.
        pathHor.moveTo(getHeight() / 3, getHeight() / 2);
        pathHor.lineTo(getHeight() / 3 * 2, getHeight() / 2);
        pathVert.reset();
        pathVert.moveTo(getHeight() / 2, getHeight() / 3);
        pathVert.lineTo(getHeight() / 2, getHeight() / 3 * 2);

        canvas.drawPath(pathHor, circlePaint);
        canvas.drawPath(pathVert, circlePaint);
    }

    /**
     * Neither setter calls invalidate, so a change made after the view is drawn appears at its
     * next redraw.
     */
    public void setPassangerVisibitity(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setCountPlace(int countPlace) {
        this.countPlace = countPlace;
    }
}
