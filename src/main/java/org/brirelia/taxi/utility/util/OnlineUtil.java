/*
 * Reports whether the device has a connected network, checking Wi-Fi, then mobile, then whatever
 * network is active, and stops at the first connected one.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.brirelia.R;

public class OnlineUtil {

    /**
     * Method check status internet connections from Wifi or mobile Internet
     *
     * @return - return status internet connections.
     */
    public static boolean isOnline(Context context) {
        // A null context, or a missing ConnectivityManager, returns false without showing any
        // message.
        if (context != null) {
            boolean status = false;
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    status = true;
                } else {
                    networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        status = true;
                    } else {
                        // The active-network check catches connections of other types that the
                        // Wi-Fi and mobile checks miss.
                        networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            status = true;
                        } else {
                            // The toast appears only on this path, when all three checks fail.
                            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                            status = false;
                        }
                    }
                }
            }
            return status;
        }
        return false;
    }
}
