package org.brirelia.taxi.utility;

import java.util.Map;
import java.util.HashMap;

import org.brirelia.taxi.entity.PriceOfRide;

public class CalculateRideHolder {

    /**
     * Entries are held strongly, so a get returns the ride stored by an earlier put with the same
     * id.
     */
    private Map<Integer, PriceOfRide> rideMap;

    public CalculateRideHolder() {
        rideMap = new HashMap<>();
    }

    /**
     * The lookup key is the PriceOfRide id given to setRideMap, not a list position.
     */
    public PriceOfRide getPriceOfRide(int position) {
        return rideMap.get(position);
    }

    public void setRideMap(PriceOfRide priceOfRide) {
        rideMap.put(priceOfRide.getId(), priceOfRide);
    }

}
