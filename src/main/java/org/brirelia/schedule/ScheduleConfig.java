/*
 * Holds shared constants for drawing the schedule grid: sizes, a line limit and colors. The three
 * colors are mutable statics, so a change affects every later reader.
 */
package org.brirelia.schedule;

import android.graphics.Color;

public class ScheduleConfig {

    public static final int HOUR_HEIGHT = 120;

    public static final int DESCRIPTION_MAX_LINES = 2;

    public static final int DIVIDER_HEIGHT = 1;

    /**
     * An alpha of 70 out of 255 makes this gray about 27% opaque.
     */
    public static int dividerColor = Color.argb(70, 187, 187, 187);

    public static int eventBgColor = Color.parseColor("#469BCFEB");

    public static int eventTypeColor = Color.parseColor("#00A0E3");
}
