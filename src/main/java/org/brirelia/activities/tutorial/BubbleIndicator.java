/*
 * Shows a row or column of dots that marks the current page. initBubbles must run first: it stores
 * the two drawable ids and rebuilds one ImageView per page. setCurrentPosition then gives one
 * child the selected drawable and every other child the normal one.
 */
package org.brirelia.activities.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BubbleIndicator extends LinearLayout{

	private int normalStateRes;
	private int hoverStateRes;
	
	public BubbleIndicator(Context context) {
		super(context);
	}

	public BubbleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initBubbles(int bubblesCount, int bubblesDistance, int normalStateRes, int hoverStateRes){
		this.normalStateRes = normalStateRes;
		this.hoverStateRes = hoverStateRes;
		
		removeAllViews();
		
		for (int i = 0; i < bubblesCount; i++) {
			ImageView bubble = new ImageView(getContext());
			bubble.setImageResource(normalStateRes);
			// The gap goes after each dot along the layout's axis: a horizontal row pads on the
			// right, a vertical column pads on the bottom.
			if(getOrientation() == LinearLayout.HORIZONTAL){
				bubble.setPadding(0, 0, bubblesDistance, 0);
			} else if(getOrientation() == LinearLayout.VERTICAL){
				bubble.setPadding(0, 0, 0, bubblesDistance);
			}
			addView(bubble);
		}
	}
	
	public void setCurrentPosition(int position){
		// A position equal to or above the child count leaves every dot unchanged. A negative
		// position passes this check and sets all dots to normal.
		if(position < getChildCount()){
			for (int i = 0; i < getChildCount(); i++) {
				ImageView view = (ImageView) getChildAt(i);
				if(i == position){
					view.setImageResource(hoverStateRes);
				} else {
					view.setImageResource(normalStateRes);
				}
			}
		}
	}
}
