/*
 * Builds a ShapeDrawable around a ColorsShape made from a stroke width and colour array, returning
 * null instead when the array is null or empty.
 */
package org.brirelia.core.view.progress;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    public static Drawable generateDrawableWithColors(int colors[], float strokeWidth) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
    }
}
