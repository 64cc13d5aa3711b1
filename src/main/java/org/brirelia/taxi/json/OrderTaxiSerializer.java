/*
 * Builds the JSON request body for ordering a ride from a TaxiRide, writing addresses, the four
 * coordinates, cost, date, time, passenger count and phone under fixed snake_case keys. The object
 * reference keys are added only for a ride with a non-zero obj id. The pokemon keys are added only
 * in the pokemon_go build flavor. The finished object is logged at debug level before it is
 * returned.
 */
package org.brirelia.taxi.json;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.brirelia.BuildConfig;
import org.brirelia.taxi.entity.TaxiRide;

public class OrderTaxiSerializer implements JsonSerializer<TaxiRide> {

    private int taxiServiceId;

    public OrderTaxiSerializer(int taxiServiceId) {
        this.taxiServiceId = taxiServiceId;
    }

    @Override
    public JsonElement serialize(TaxiRide src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        // When obj id is zero, obj_type, obj_id and before_obj are all left out rather than sent
        // as zeros.
        if (src.getObjId() != 0) {
            jsonObject.addProperty("obj_type", src.getObjType());
            jsonObject.addProperty("obj_id", src.getObjId());
            jsonObject.addProperty("before_obj", src.getBeforeObj());
        }
        jsonObject.addProperty("ride_from_address", src.getAddressStringFrom());
        jsonObject.addProperty("ride_to_address", src.getAddressStringTo());

        // getCoordinates must not return null here; each lat and lng is read from it separately.
        jsonObject.addProperty("from_lat", src.getCoordinates().getFromLat());
        jsonObject.addProperty("from_lng", src.getCoordinates().getFromLng());
        jsonObject.addProperty("to_lat", src.getCoordinates().getToLat());
        jsonObject.addProperty("to_lng", src.getCoordinates().getToLng());

        jsonObject.addProperty("cost", src.getCost());
        jsonObject.addProperty("date_of_ride", src.getDateOfRide());
        jsonObject.addProperty("time_of_ride", src.getTimeOfRide());
        // The combined time value is sent alongside date_of_ride and time_of_ride, so the receiver
        // gets both forms.
        jsonObject.addProperty("time", src.getTime());
        jsonObject.addProperty("passenger_count", src.getPassengerCount());
        jsonObject.addProperty("phone_number", src.getPhoneNumber());
        // build flavor check: pokemon fields are only sent in the pokemon_go flavor
        if ("pokemon_go".equals(BuildConfig.FLAVOR)) {
            jsonObject.addProperty("pokemon_team", src.getPokemonTeam());
            jsonObject.addProperty("pokemon_level", src.getPokemonLevel());
        }

        // The log tag is a fixed string, and the full body is written at debug level.
        Log.d("OrderTaxiSerializer : ", jsonObject.toString());
        return jsonObject;
    }
}
