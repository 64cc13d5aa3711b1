/*
 * Keeps the latest location per passenger id. The map is static, so it is shared by the
 * getInstance singleton and by any instance made with the public constructor. A lookup for an
 * unknown id returns null.
 */
package org.brirelia.taxi.holders;

import java.util.concurrent.ConcurrentHashMap;

import org.brirelia.taxi.entity.UserLocation;

public class PassengersLocationHolder {
    private static ConcurrentHashMap<String, UserLocation> passengersLocation;

    private static PassengersLocationHolder sPassengersLocationHolder;

    public static synchronized PassengersLocationHolder getInstance() {
        if (sPassengersLocationHolder == null) {
            sPassengersLocationHolder = new PassengersLocationHolder();
        }
        return sPassengersLocationHolder;
    }

    /**
     * The first construction creates the shared map; later ones keep it, so locations stored
     * earlier survive.
     */
    public PassengersLocationHolder() {
        if (passengersLocation == null) {
            passengersLocation = new ConcurrentHashMap<>();
        }

    }


    public UserLocation getPassengerLocation(String userId) {
        return passengersLocation.get(userId);
    }

    public void setPassengerLocation(String userId, UserLocation passengerLocation) {
        // Either branch leaves the new location stored under the id, overwriting any earlier one.
        if (passengersLocation.containsKey(userId)) {
            passengersLocation.replace(userId, passengerLocation);
        } else {
            passengersLocation.put(userId, passengerLocation);
        }
    }
}
