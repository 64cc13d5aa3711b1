/*
 * Prices a ride in whole units: a flat 20 up to 2 km, plus 5 for each kilometre beyond that, with
 * the total truncated toward zero.
 */
package org.brirelia.taxi.utility;

public class Cost {

    private static final int COST_1_KM = 5;
    private static final int COST_2_KM = 20;
    private static final float MAX_DISTANCE = 2;

    public static int calculateRideCost(float rideDistance) {
        if (rideDistance < MAX_DISTANCE) {
            return COST_2_KM;
        } else if (rideDistance > MAX_DISTANCE) {
            // For example, 3.5 km gives 20 + 1.5 × 5 = 27.5, which the cast cuts to 27.
            return (int) (COST_2_KM + (rideDistance - MAX_DISTANCE) * COST_1_KM);
        }
        // Reached at exactly 2 km and also for NaN, since NaN fails both comparisons. Both cases
        // return the flat 20.
        return COST_2_KM;
    }

    public static int calculateRideCost(float rideDistance, float distance) {
        if (rideDistance < MAX_DISTANCE) {
            return COST_2_KM;
        } else if (rideDistance > MAX_DISTANCE) {
            return (int) (COST_2_KM + (rideDistance - MAX_DISTANCE) * COST_1_KM);
        }
        return COST_2_KM;
    }
}
