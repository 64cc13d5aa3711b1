/*
 * Animates a view's height between 0 and its natural height over 500 ms with an accelerating
 * curve, growing or shrinking by the expand flag, and starts the animation on the view before
 * returning it.
 */
package org.brirelia.utils;

import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandHiddenPanel {
    
    public static Animation expandHiddenPanel(final View view, final boolean expand){
        // Measures with width at most 600 pixels and unlimited height; initialWidth holds the
        // resulting measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialWidth = view.getMeasuredHeight();
        Log.i("test", "initialWidth = "+initialWidth);
        // Height is set to 0 and the view made visible before the first frame in both directions;
        // a collapse then jumps to full height and shrinks, ending visible at height 0. Example:
        // height 200 at interpolated time 0.25 gives 50 when expanding and 150 when collapsing.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newWidth;
                if(expand)
                    newWidth = (int)(initialWidth * interpolatedTime);
                else 
                    newWidth = (int)(initialWidth * (1 - interpolatedTime));
                view.getLayoutParams().height = newWidth;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(500);
        view.startAnimation(a);
        return a;
    }
}
