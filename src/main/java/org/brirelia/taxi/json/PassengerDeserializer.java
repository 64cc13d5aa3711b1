/*
 * Reads one passenger object into a Passenger, with eight required fields and three optional ones
 * read last. A missing required key throws out of the method. A missing optional key stops reading
 * of the optional ones that follow it.
 */
package org.brirelia.taxi.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.taxi.entity.Passenger;

public class PassengerDeserializer implements JsonDeserializer<Passenger> {

    @Override
    public Passenger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject object = (JsonObject) json;

        Passenger passenger = new Passenger();
        if (json != null) {
            // Each of these eight keys must be present: get returns null for a missing key, and
            // the chained getAs call throws.
            passenger.setPassengerId(object.get("user_id").getAsString());
            passenger.setRankPlus(object.get("rank_plus").getAsInt());
            passenger.setRankMinus(object.get("rank_minus").getAsInt());
            passenger.setFromAddress(object.get("from_address").getAsString());
            passenger.setAvatarIcon(object.get("avatar").getAsString());
            passenger.setIsOwnerOnRide(object.get("is_owner").getAsInt());
            passenger.setFirstName(object.get("first_name").getAsString());
            passenger.setLastName(object.get("last_name").getAsString());

            // Order matters here: a missing phone_number leaves comment and show_location unset
            // too, because the first NullPointerException ends the block. A missing show_location
            // still keeps the two values read before it.
            try {
                passenger.setPhoneNumber(object.get("phone_number").getAsString());
                passenger.setComment(object.get("comment").getAsString());
                passenger.setShowLocation(object.get("show_location").getAsShort());
            } catch (NullPointerException e) {
                // optional fields may be missing
            }
        }

        return passenger;
    }
}
