/*
 * Sets a TextView's text and colour from a ride's integer status code.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;

/*
  Util for setting ride status.

 */
public class RideStatusUtil {

    public static void setRideStatus(TextView rideStatus, TaxiRide taxiRide, Context context) {
        Context cxt = context;
        // Strings and colours are read from the given context's resources.
        Resources resources = cxt.getResources();
        int intRideStatus = taxiRide.getStatus();
        // Codes 1 and 3 both show active in green, 0 shows cancelled in red and 2 shows finished
        // in blue; any other code leaves the TextView's current text and colour untouched.
        if (intRideStatus == 1) {
            rideStatus.setText(resources.getString(R.string.taxi_status_active));
            rideStatus.setTextColor(resources.getColor(R.color.taxi_green));
        } else if (intRideStatus == 0) {
            rideStatus.setText(resources.getString(R.string.taxi_status_cancel));
            rideStatus.setTextColor(resources.getColor(R.color.red));
        } else if (intRideStatus == 2) {
            rideStatus.setText(resources.getString(R.string.taxi_status_finish));
            rideStatus.setTextColor(resources.getColor(R.color.taxi_blue));
        } else if (intRideStatus == 3) {
            rideStatus.setText(resources.getString(R.string.taxi_status_active));
            rideStatus.setTextColor(resources.getColor(R.color.taxi_green));
        }
    }
}
