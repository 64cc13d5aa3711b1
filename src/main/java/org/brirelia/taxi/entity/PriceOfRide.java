/*
 * Read-only view of one carrier's quote as Gson fills it: there are getters but no setters, so
 * values come only from parsing. Nothing here is stored in the database.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The cost of a ride with one carrier, one entry of the "carriers" array of a cost calculation,
 * read by plain Gson. A carrier gives either a single price or, like Uber, a list of prices, one
 * per product.
 */
public class PriceOfRide {

    /**
     * Carrier id, the same as TaxiService.getId().
     */
    @SerializedName("id")
    private int id;

    /**
     * Text, not a number, so ranges and currency signs pass through unchanged.
     */
    @SerializedName("price")
    private String price;

    /**
     * Null when the carrier gives a single price.
     */
    @SerializedName("prices")
    private List<Price> prices;

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * The price of one product of a carrier, for example "uberX".
     */
    public static class Price {

        /**
         * Any of these fields missing from the JSON stays null, or 0.0 for distance.
         */
        @SerializedName("name")
        private String name;

        /**
         * The carrier's product id, sent back as uber_id when this product is ordered.
         */
        @SerializedName("uber_id")
        private String uberId;

        /**
         * As the carrier writes it, for example "$8-9".
         */
        @SerializedName("price")
        private String price;

        /**
         * Ride length in kilometres.
         */
        @SerializedName("distance")
        private double distance;

        public String getName() {
            return name;
        }

        public String getUberId() {
            return uberId;
        }

        public String getPrice() {
            return price;
        }

        public double getDistance() {
            return distance;
        }
    }
}
