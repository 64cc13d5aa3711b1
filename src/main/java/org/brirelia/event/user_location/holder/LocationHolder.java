/*
 * Keeps one process-wide map from user id to User, reached through a lazily created singleton.
 * Callers store entries with setUserLocation and read them with getUserLocation, which returns
 * null for an id never stored.
 */
package org.brirelia.event.user_location.holder;

import java.util.concurrent.ConcurrentHashMap;

import org.brirelia.event.user_location.entity.User;

public class LocationHolder {

    private static LocationHolder mLocationHolder;

    private ConcurrentHashMap<String, User> userLocation = new ConcurrentHashMap<>();

    /**
     * Synchronized so two threads calling this at the same time cannot each create their own
     * instance and split the stored locations.
     */
    public static synchronized LocationHolder getInstance() {
        if (mLocationHolder == null) {
            mLocationHolder = new LocationHolder();
        }
        return mLocationHolder;
    }

    public User getUserLocation(String userId) {
        return userLocation.get(userId);
    }

    /**
     * Either branch leaves userId mapped to the new user, so the latest call wins;
     * ConcurrentHashMap throws NullPointerException for a null id or user.
     */
    public void setUserLocation(String userId, User user) {
        createMapIfNotExist();
        if (userLocation.containsKey(userId)) {
            userLocation.replace(userId, user);
        } else {
            userLocation.put(userId, user);
        }
    }

    private void createMapIfNotExist() {
        if (userLocation == null) {
            userLocation = new ConcurrentHashMap<>();
        }
    }
}
