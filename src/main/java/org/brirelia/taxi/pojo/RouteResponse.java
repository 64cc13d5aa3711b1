/*
 * Maps a JSON route reply with Gson into nested classes: routes hold legs, legs hold steps, and
 * each step holds a start and an end point as lat and lng doubles. Only that path is typed; the
 * other fields are declared as Object, so their values are taken without a fixed shape. A list
 * missing from the JSON is left null.
 */
package org.brirelia.taxi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse {

    @SuppressWarnings("unused")
    private Object[] geocoded_waypoints;
    public List<Route> routes;

    public static class Route {
        @SuppressWarnings("unused")
        private Object bounds;
        @SuppressWarnings("unused")
        private Object copyrights;
        public List<Leg> legs;

        public static class Leg {
            @SuppressWarnings("unused")
            Object distance;
            @SuppressWarnings("unused")
            Object duration;
            @SuppressWarnings("unused")
            Object end_address;
            @SuppressWarnings("unused")
            Object end_location;
            @SuppressWarnings("unused")
            Object lat;
            @SuppressWarnings("unused")
            Object lng;
            @SuppressWarnings("unused")
            Object start_address;
            @SuppressWarnings("unused")
            Object start_location;
            /**
             * Gson matches fields without this annotation by their Java name, so renaming fields
             * such as end_address would stop them being filled.
             */
            @SerializedName("steps")
            public List<Step> steps;

            public static class Step {
                @SerializedName("start_location")
                public StartLocation startLocation;

                public static class StartLocation {
                    @SerializedName("lat")
                    public double lat;
                    @SerializedName("lng")
                    public double lng;

                }

                @SerializedName("end_location")
                public EndLocation endLocation;

                /**
                 * Same shape as StartLocation; a coordinate absent from the JSON stays 0.0.
                 */
                public static class EndLocation {
                    @SerializedName("lat")
                    public double lat;
                    @SerializedName("lng")
                    public double lng;
                }
            }
        }
    }
}
