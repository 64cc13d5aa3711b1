/*
 * Turns a paged JSON response into an AllGroupResponse. The paging numbers count, limit and offset
 * are copied as ints. Each object in the "riders" array is handed to TaxiRideDeserializer, which
 * receives the Context given to this class's constructor. The rides are collected in array order
 * and set on the response as one collection.
 */
package org.brirelia.taxi.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.AllGroupResponse;

public class AllTaxiGroupDeserializer implements JsonDeserializer<AllGroupResponse> {

    /**
     * Kept only to pass on to each TaxiRideDeserializer, which uses it for its city lookup.
     */
    private Context contextA;

    public AllTaxiGroupDeserializer(Context context){
        this.contextA=context;
    }


    @Override
    public AllGroupResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AllGroupResponse allGroupResponse = new AllGroupResponse();


        JsonObject object = (JsonObject) json;
        // count, limit and offset are all required: a missing key makes get return null and the
        // chained getAsInt throw.
        int count = object.get("count").getAsInt();
        allGroupResponse.setCount(count);
        allGroupResponse.setLimit(object.get("limit").getAsInt());
        allGroupResponse.setOffset(object.get("offset").getAsInt());

        // An empty array yields an empty collection, not null; a missing "riders" key throws at
        // array.size().
        JsonArray array = object.getAsJsonArray("riders");
        Collection<TaxiRide> taxiRides = new ArrayList<>();
        for(int i =0 ; i < array.size(); i++) {
            JsonObject taxiObject = (JsonObject) array.get(i);

            // A fresh Gson with the ride deserializer is built for every element, so each ride's
            // result depends only on that element and the stored Context.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(TaxiRide.class, new TaxiRideDeserializer(contextA));
            Gson gson = builder.create();
            TaxiRide taxiRide = gson.fromJson(taxiObject, new TypeToken<TaxiRide>() {}.getType());

            taxiRides.add(taxiRide);
        }

        allGroupResponse.setTaxiRides(taxiRides);
        return allGroupResponse;
    }
}
