/*
 * Writes a TaxiRide as a flat JSON object: the object reference keys, addresses, cost, date, time
 * of ride, combined time, passenger count, phone and the four coordinates. Unlike the order
 * serializers, it sends obj_type, obj_id and before_obj even when obj id is zero. It also adds no
 * carrier id.
 */
package org.brirelia.taxi.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.brirelia.taxi.entity.TaxiRide;

public class TaxiRideSerializer implements JsonSerializer<TaxiRide> {

    @Override
    public JsonElement serialize(TaxiRide src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // Always written, so a zero obj id goes out as 0 together with its type and before_obj.
        jsonObject.addProperty("obj_type", src.getObjType());
        jsonObject.addProperty("obj_id", src.getObjId());
        jsonObject.addProperty("before_obj", src.getBeforeObj());
        jsonObject.addProperty("ride_from_address", src.getAddressStringFrom());
        jsonObject.addProperty("ride_to_address", src.getAddressStringTo());
        jsonObject.addProperty("cost", src.getCost());
        jsonObject.addProperty("date_of_ride", src.getDateOfRide());
        jsonObject.addProperty("time_of_ride", src.getTimeOfRide());
        jsonObject.addProperty("time", src.getTime());
        jsonObject.addProperty("passenger_count", src.getPassengerCount());
        jsonObject.addProperty("phone_number", src.getPhoneNumber());
        // getCoordinates must not return null; the coordinates are written last here, after the
        // ride fields.
        jsonObject.addProperty("from_lat", src.getCoordinates().getFromLat());
        jsonObject.addProperty("from_lng", src.getCoordinates().getFromLng());
        jsonObject.addProperty("to_lat", src.getCoordinates().getToLat());
        jsonObject.addProperty("to_lng", src.getCoordinates().getToLng());

        return jsonObject;
    }
}
