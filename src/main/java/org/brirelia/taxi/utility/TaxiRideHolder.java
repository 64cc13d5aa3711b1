/*
 * Keeps one TaxiRide in a static field shared across the process; it is null until setTaxiRide is
 * called.
 */
package org.brirelia.taxi.utility;

import org.brirelia.taxi.entity.TaxiRide;

public class TaxiRideHolder {
    private static TaxiRide sTaxiRide;

    public static TaxiRide getTaxiRide() {
        return sTaxiRide;
    }

    public static void setTaxiRide(TaxiRide taxiRide) {
        sTaxiRide = taxiRide;
    }
}
