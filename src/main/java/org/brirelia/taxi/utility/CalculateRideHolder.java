package org.brirelia.taxi.utility;

import java.util.Map;
import java.util.WeakHashMap;

import org.brirelia.taxi.entity.PriceOfRide;

public class CalculateRideHolder {

    /**
     * With weak keys, entries can vanish once their boxed Integer key is no longer reachable, so a
     * get may return null even after a put.
     */
    private Map<Integer, PriceOfRide> rideMap;

    public CalculateRideHolder() {
        rideMap = new WeakHashMap<>();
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
