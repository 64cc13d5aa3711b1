/*
 * Shared colors for the twitter wall, parsed once from hex strings.
 */
package org.brirelia.activities.twitterwall.api;

import android.graphics.Color;

public class TwitterConfig {
    public static int twitterBgColor = Color.parseColor("#329BCFEB");
    public static int twitterTypeColor = Color.parseColor("#ffffff");
}
