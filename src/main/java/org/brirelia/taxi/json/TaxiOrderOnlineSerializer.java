/*
 * Builds the request body for an online taxi order from a TaxiRide and the carrier id given to the
 * constructor. It writes the same address, coordinate, cost, passenger and phone keys as the other
 * order bodies. It sends only the combined time value, with no separate date_of_ride or
 * time_of_ride, and adds carrier_id.
 */
package org.brirelia.taxi.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.brirelia.taxi.entity.TaxiRide;

public class TaxiOrderOnlineSerializer implements JsonSerializer<TaxiRide> {

    /**
     * Written unchanged into every body as carrier_id, whatever the ride.
     */
    private int taxiServiceId;

    public TaxiOrderOnlineSerializer(int taxiServiceId) {
        this.taxiServiceId = taxiServiceId;
    }

    @Override
    public JsonElement serialize(TaxiRide src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // With a zero obj id, the three object reference keys are omitted rather than sent as
        // zero.
        if (src.getObjId() != 0) {
            jsonObject.addProperty("obj_type", src.getObjType());
            jsonObject.addProperty("obj_id", src.getObjId());
            jsonObject.addProperty("before_obj", src.getBeforeObj());
        }
        jsonObject.addProperty("ride_from_address", src.getAddressStringFrom());
        jsonObject.addProperty("ride_to_address", src.getAddressStringTo());

        // getCoordinates must not return null; all four values come from it.
        jsonObject.addProperty("from_lat", src.getCoordinates().getFromLat());
        jsonObject.addProperty("from_lng", src.getCoordinates().getFromLng());
        jsonObject.addProperty("to_lat", src.getCoordinates().getToLat());
        jsonObject.addProperty("to_lng", src.getCoordinates().getToLng());

        jsonObject.addProperty("cost", src.getCost());
        // Only time carries the ride moment in this body; date_of_ride and time_of_ride are not
        // sent.
        jsonObject.addProperty("time", src.getTime());

        jsonObject.addProperty("passenger_count", src.getPassengerCount());
        jsonObject.addProperty("phone_number", src.getPhoneNumber());
        jsonObject.addProperty("carrier_id", taxiServiceId);

        return jsonObject;
    }
}
