/*
 * Stateless helpers for views and the display: hiding the soft keyboard for a view's window and
 * turning dp into pixels.
 */
package org.brirelia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * Hides the soft keyboard shown for the window the view belongs to. A null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The service lookup may yield null, so it is checked. Flag 0 hides the keyboard however
        // it was shown.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Density-independent pixels to screen pixels for the context's display, e.g. 30 dp is 90 px
     * on an xxhdpi (480 dpi) screen.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The float cast keeps the ratio fractional: 240 dpi gives 240 / 160 = 1.5, not the
        // integer 1, so 10 dp becomes 15 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
