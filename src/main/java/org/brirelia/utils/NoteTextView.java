/*
 * Custom view that draws one dashed green line down its left edge, covering the full height of the
 * view.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NoteTextView extends View{
	/**
	 * Reused across draws, and set up again inside onDraw each time.
	 */
	private Paint paint = new Paint();

	
	public NoteTextView(Context context) {
		super(context);
	}
	
	public NoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 
		  paint.setColor(Color.parseColor("#5db233"));
		  paint.setStrokeWidth(4);
		  // Dashes 4 pixels long with 4-pixel gaps, starting at phase 0.
		  paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
		  paint.setStyle(Paint.Style.STROKE);
		  // The stroke is centred on x = 0, so only half of its 4-pixel width falls inside the
		  // view.
		  canvas.drawLine(0, 0, 0, getHeight(), paint);
	}
}
