/*
 * Keeps one cached Profile in front of ProfileDao: getProfile loads the first stored row on first
 * use, setProfile replaces the cache after flattening the location, and saveProfile writes to the
 * database without touching the cache.
 */
package org.brirelia.profile.model;

import java.util.List;

import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class ProfileProxy extends Proxy {

    private Profile profile;
    private ProfileDao dao;

    public static final String NAME = "profile.proxy";

    public ProfileProxy() {
        super(NAME);
        dao = new ProfileDao();
    }

    /**
     * Returns null when nothing is cached and the table has no rows; if there are several rows,
     * the first in list order is cached.
     */
    public Profile getProfile() {
        if(profile != null) {
            return profile;
        } else {
            List<Profile> list = dao.getAllSafe();
            L.d("profile: " + list);
            if(!list.isEmpty()) {
                profile = list.get(0);
                return profile;
            }
            return null;
        }
    }

    public void setProfile(final Profile profile) {
        if(profile != null && profile.getLocation() != null) {
            profile.setCity(profile.getLocation().getCityName());
            profile.setCityId(profile.getLocation().getCityId());
            profile.setLocation(null);
        }
        this.profile = profile;
    }

    public void saveProfile(final Profile profile) {
        dao.saveOrUpdateSafe(profile);
    }

    public void saveProfile(final Profile profile, Runnable task) {
        dao.saveOrUpdateSafe(profile);
    }

    /**
     * Leaves a blank Profile cached rather than null, so getProfile afterwards returns that blank
     * profile and does not reload from the database.
     */
    public void clearProfile() {
        profile = new Profile();
        dao.clearData();
    }
}
