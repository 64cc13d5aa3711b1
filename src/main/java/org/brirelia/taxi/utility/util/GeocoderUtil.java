/*
 * Lazily creates one shared Geocoder and returns it on every later call.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

import org.brirelia.UserPreferences;

public class GeocoderUtil {

    private static Geocoder geocoder;

    public static Geocoder getGeocoder(Context context) {
        // The locale is fixed on first use: Ukrainian when the stored language is "ua", otherwise
        // the device default; later language changes do not affect the cached instance.
        if (geocoder == null) {
            if (UserPreferences.getLanguage().equals("ua")) {
                Locale myLocale = new Locale("uk", "UA");
                geocoder = new Geocoder(context, myLocale);
            } else {
                Locale myLocale = Locale.getDefault();
                geocoder = new Geocoder(context, myLocale);
            }
        }
        return geocoder;
    }
}
