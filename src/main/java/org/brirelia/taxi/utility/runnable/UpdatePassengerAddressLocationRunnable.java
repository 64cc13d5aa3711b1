/*
 * Looks up a street address for a passenger's last known position and writes the first address
 * line into a TextView. The constructor builds the Geocoder once, with a Ukrainian locale when the
 * app language is UA. run() then reads the position from PassengersLocationHolder and
 * reverse-geocodes it, blocking until the lookup returns.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.UserLocation;
import org.brirelia.taxi.holders.PassengersLocationHolder;

public class UpdatePassengerAddressLocationRunnable implements Runnable {

    private String userId;
    private Geocoder mGeocoder;
    private TextView mTextView;
    private PassengersLocationHolder mPassengerLocationHolder;

    public UpdatePassengerAddressLocationRunnable(TextView textView, String  userId, PassengersLocationHolder passengerLocationHolder, Context context) {
        mTextView = textView;
        this.userId = userId;
        mPassengerLocationHolder = passengerLocationHolder;
        mGeocoder = getGeocoder(context);
    }

    @Override
    public void run() {
        // A passenger with no known location leaves the text unchanged.
        UserLocation passengerLocation = mPassengerLocationHolder.getPassengerLocation(userId);
        if (passengerLocation != null) {
            List<Address> addresses = null;
            try {
                // Latitude and longitude are held as strings and parsed here; only one result is
                // asked for.
                addresses = mGeocoder.getFromLocation(Double.parseDouble(passengerLocation.getCurrentLatPos()),
                        Double.parseDouble(passengerLocation.getCurrentLngPos()), 1);
            } catch (IOException e) {
                Log.e("UpdatePassengerAddress", "setLastKnowAddress error :" + e);
            }
            // After an IOException or an empty result the text view keeps its previous text.
            if ((addresses == null || addresses.size() == 0))
                return;
            Address address = addresses.get(0);
            mTextView.setText(String.format("%s", address.getAddressLine(0)));
        }
    }

    private Geocoder getGeocoder(Context context) {
        // The constructor calls this while mGeocoder is still null, so the branch runs at
        // construction.
        if (mGeocoder == null) {
            String lang = UserPreferences.getLanguage().toUpperCase();
            if (lang.equals("UA")) {
                // Locale lowercases the language code, so this becomes language uk with country
                // UA.
                mGeocoder = new Geocoder(context,
                        new Locale("UK", lang));
            } else
                mGeocoder = new Geocoder(context);

            Log.d("geocoder", mGeocoder.toString());
        }
        return mGeocoder;
    }

}
