/*
 * Static helper that rebuilds a LinearLayout as a row of rating icons: full icons for the whole
 * part of value, one half icon for any fraction, then empty icons up to five. For example 2.5
 * gives two full, one half and two empty icons, while values above five give only full icons.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Utils {

    public static void fillRating(Context context, LinearLayout layout, float value, int drawFull, int drawHalf, int drawNone) {
        layout.removeAllViews();

        int full = 0;

        layout.removeAllViews();
        for (int i = 0; i < (int)value; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(drawFull);
            layout.addView(iv);
            full++;
        }

        if (0 < value - (int) value) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(drawHalf);
            layout.addView(iv);
            full++;
        }

        for (int i = full; i < 5; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(drawNone);
            layout.addView(iv);
        }
    }
}
