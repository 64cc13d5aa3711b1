/*
 * Reads the boolean "TRIP PLAN" argument of a fragment, giving false when the fragment has no
 * arguments or no such key.
 */
package org.brirelia.taxi.utility.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TripPlanUtil {

    public static boolean getIsTriPlan(Fragment fragment) {

        Bundle args = fragment.getArguments();
        if (args != null)
            return args.getBoolean("TRIP PLAN", false);

        return false;
    }
}
