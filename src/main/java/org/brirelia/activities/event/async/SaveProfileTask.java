/*
 * In the background, sets the saved profile's city name and city id from the first City argument,
 * then updates the in-memory profile and persists it through the profile proxy.
 */
package org.brirelia.activities.event.async;

import android.os.AsyncTask;

import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class SaveProfileTask extends AsyncTask<City, Void, Void> {

    @Override
    protected Void doInBackground(City... cities) {
        ProfileProxy profileProxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");

        // Get saved profile from the model
        Profile profile  = profileProxy.getProfile();

        // Set new profile city
        profile.setCity(cities[0].getCity());
        // Only cities[0] is read, so execute needs at least one City.
        profile.setCityId(cities[0].getId());

        // Perform update pipeline
        profileProxy.setProfile(profile);
        profileProxy.saveProfile(profile);

        return null;
    }
}
