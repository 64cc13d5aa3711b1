/*
 * Runs on the shared executor and hands the city name to the subclass's onResult, using a locale
 * built from the user's saved language. Cancellation is checked before the lookup, after it and
 * before delivery, so a cancelled task calls nothing.
 */
package org.brirelia.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.brirelia.UserPreferences;

/**
 * Retrieves name of current city by coordinates
 */
public abstract class RetrieveCityTask extends Task<String> {
    private Context context;
    private double latitude;
    private double longitude;

    public RetrieveCityTask(Context context, double latitude, double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        String cityName = null;

        String localeName = UserPreferences.getLanguage();
        Locale locale;
        // Language "ua" becomes uk_UA. Any other code x becomes x_X upper-cased, so "en" gives
        // en_EN. Null uses the device default.
        if (localeName != null) {
            if (localeName.equals("ua")) {
                locale =  new Locale("uk", localeName.toUpperCase());
            } else {
                locale =  new Locale(localeName, localeName.toUpperCase());
            }
        } else {
            locale =  Locale.getDefault();
        }
        if (!isCancelled()) {
            Geocoder gcd = new Geocoder(context, locale);
            List<Address> addresses;
            try {
                // Blocking call that asks for at most one address.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (isCancelled()) {
                    return;
                }
                if (addresses != null && addresses.size() > 0) {
                    cityName = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!isCancelled()) {
                onResult(cityName);
            }
        }
    }
}
