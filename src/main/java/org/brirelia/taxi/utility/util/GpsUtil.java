/*
 * Checks whether the GPS location provider is on and, if not, shows a dialog whose OK button opens
 * the system location settings and whose Cancel button just closes it.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.brirelia.R;
import org.brirelia.utils.L;

public class GpsUtil {

    public static void enableGPS(final Context context) throws NullPointerException {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // Any exception here is logged and gps_enabled stays false, so the dialog is still
            // shown.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            L.e(ex.toString());
        }
        if (!gps_enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("GPS");
            builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If the settings screen cannot be started, the error is only logged; finally
                    // dismisses the dialog either way.
                    try {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("GPS_ENABLED_CHANGE", e.toString());
                    } finally {
                        dialog.dismiss();
                    }
                }
            });
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
    }
}
