/*
 * Draws a row or column of page indicator dots, one ImageView per page, and highlights the current
 * page by swapping image resources.
 */
package org.brirelia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BubbleIndicator extends LinearLayout {

    private int normalStateRes;
    private int hoverStateRes;

    public BubbleIndicator(Context context) {
        super(context);

    }

    public BubbleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void initBubbles(int bubblesCount, int bubblesDistance, int normalStateRes, int hoverStateRes) {
        this.normalStateRes = normalStateRes;
        this.hoverStateRes = hoverStateRes;
        // Old bubbles are removed first, so calling this again replaces the bubbles instead of
        // adding to them.
        removeAllViews();
        for (int i = 0; i < bubblesCount; i++) {
            ImageView bubble = new ImageView(getContext());
            bubble.setImageResource(normalStateRes);
            // Spacing is trailing padding, on the right or the bottom depending on orientation, so
            // the last bubble carries it too.
            if (getOrientation() == HORIZONTAL) {
                bubble.setPadding(0, 0, bubblesDistance, 0);
            } else if (getOrientation() == LinearLayout.VERTICAL) {
                bubble.setPadding(0, 0, 0, bubblesDistance);
            }

            addView(bubble);
        }
    }

    public void setCurrentPosition(int position) {
        // A position at or beyond the count changes nothing; a negative position sets every bubble
        // to the normal image.
        if (position < getChildCount()) {
            for (int i = 0; i < getChildCount(); i++) {
                ImageView view = (ImageView) getChildAt(i);
                if (i == position) {
                    view.setImageResource(hoverStateRes);
                } else {
                    view.setImageResource(normalStateRes);
                }
            }
        }
    }
}
