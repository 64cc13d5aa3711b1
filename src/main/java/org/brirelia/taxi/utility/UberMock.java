/*
 * Builds a fixed list of PriceOfRide from an embedded JSON text shaped like a carriers response,
 * with no network call. The text holds a "carriers" array of two objects: one with id 1 and a
 * numeric price of 0, and one with id 2 and a "prices" array of seven product entries. Each
 * product entry has a name, uber_id, currency, price text and distance. Each loop pass maps a
 * carrier object to PriceOfRide with Gson, so the result depends on PriceOfRide's field names
 * matching these keys.
 */
package org.brirelia.taxi.utility;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.taxi.entity.PriceOfRide;

public class UberMock {
    public static List<PriceOfRide> getUberMock() {
        // All seven product entries share currency 1 and distance 1.54. Their price is text, such
        // as a range or "Metered", while the first carrier's price is the number 0.
        String mockForUberResponse = "{\n" +
                "    \"carriers\": [\n" +
                "        {\n" +
                "            \"id\": 1,\n" +
                "            \"price\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"prices\": [\n" +
                "                {\n" +
                "                    \"name\": \"uberX\",\n" +
                "                    \"uber_id\": \"b8e5c464-5de2-4539-a35a-986d6e58f186\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$8-9\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"uberXL\",\n" +
                "                    \"uber_id\": \"1e0ce2df-4a1e-4333-86dd-dc0c67aaabe1\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$12-13\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"uberFAMILY\",\n" +
                "                    \"uber_id\": \"d6d6d7ad-67f9-43ef-a8de-86bd6224613a\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$18-19\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"UberBLACK\",\n" +
                "                    \"uber_id\": \"0e9d8dd3-ffec-4c2b-9714-537e6174bb88\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$15-17\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"UberSUV\",\n" +
                "                    \"uber_id\": \"56487469-0d3d-4f19-b662-234b7576a562\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$25-26\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"uberT\",\n" +
                "                    \"uber_id\": \"ebe413ab-cf49-465f-8564-a71119bfa449\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"Metered\",\n" +
                "                    \"distance\": 1.54\n" +
                "                },\n" +
                "                {\n" +
                "                    \"name\": \"Yellow WAV\",\n" +
                "                    \"uber_id\": \"1864554f-7796-4043-82d4-883ddde1070a\",\n" +
                "                    \"currency\": 1,\n" +
                "                    \"price\": \"$0\",\n" +
                "                    \"distance\": 1.54\n" +
                "                }\n" +
                "            ],\n" +
                "            \"id\": 2\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        JSONObject jsonObject;
        // Created before parsing, so the method returns a list rather than null even when parsing
        // fails.
        List<PriceOfRide> priceOfRideList = new ArrayList<>();
        try {
            jsonObject = new JSONObject(mockForUberResponse);
            JSONArray arrayUber = jsonObject.getJSONArray("carriers");
            Gson gson = new Gson();
            for (int i = 0; i < arrayUber.length(); i++) {
                // The loop runs arrayUber.length() times, here twice, but each pass reads index 1.
                // The list therefore holds two separate objects, both parsed from the id 2 carrier
                // with its seven prices.
                JSONObject jsonObjectUber = arrayUber.getJSONObject(1);
                PriceOfRide priceOfRideUber = gson.fromJson(jsonObjectUber.toString(), PriceOfRide.class);
                priceOfRideList.add(priceOfRideUber);
            }
        } catch (JSONException e) {
            // A parse failure logs an empty message and returns whatever was added so far.
            Log.e("UBER MOCK", "");
        }
        return priceOfRideList;
    }
}
