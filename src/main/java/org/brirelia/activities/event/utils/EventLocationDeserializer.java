/*
 * Turns a JSON array of location objects into EventLocation entries, one per element and in the
 * same order. Text fields are read directly and throw on a missing key, while the coordinates go
 * through getDouble, so a bad coordinate doesn't abort the whole array.
 */
package org.brirelia.activities.event.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.EventLocation;

public class EventLocationDeserializer implements JsonDeserializer<List<EventLocation>> {
    @Override
    public List<EventLocation> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray jsonArray = (JsonArray) json;
        List<EventLocation> list = new ArrayList<>();
        for (JsonElement j : jsonArray) {
            EventLocation location = new EventLocation();
            JsonObject object = (JsonObject) j;
            location.setAddress(object.get("address").getAsString());
            location.setImage(object.get("image").getAsString());
            location.setLat(getDouble(object, "lat"));
            location.setLng(getDouble(object, "lng"));
            location.setName(object.get("name").getAsString());
            list.add(location);
        }
        return list;
    }

    /**
     * Returns 0 when the key is missing (get returns null and the call throws) or when the value
     * can't be read as a number; for example, {"lat":"x"} gives lat 0.0.
     */
    private double getDouble(JsonObject object, String name) {
        double d = 0;
        try {
            d = object.get(name).getAsDouble();
        } catch (Throwable throwable) {
        }
        return d;
    }
}
