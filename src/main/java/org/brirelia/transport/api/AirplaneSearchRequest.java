/*
 * Serves as both the request and the answer of the flight search, and the @Expose flags on each
 * field decide which direction a value travels. The search constructor fills the outgoing fields,
 * turning epoch dates into day strings and choosing the language. build serializes the object and
 * reparses it into the JSONObject that IRequest callers post. A separate instance that Gson fills
 * from the reply then exposes the session id and the flights.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.IRequest;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.utils.GsonUtils;

/**
 * The flight search (RestUrls.AIRPLANE_SEARCH) both ways: built with the search values it is the
 * posted body {city_from, city_to, city_from_code, city_to_code, date, end_date?, adults, lang};
 * read back from the answer with the app's Gson it holds {session_id, flights:[Flight]}. The
 * session id is needed to book one of the flights.
 */
public class AirplaneSearchRequest implements IRequest {

    /**
     * Dates under this many milliseconds mean "no date", as in RequestFactory.
     */
    private static final long NO_DATE = 10000;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("city_from")
    private String cityFrom;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("city_to")
    private String cityTo;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("city_from_code")
    private long cityFromCode;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("city_to_code")
    private long cityToCode;

    /**
     * "yyyy-MM-dd", the first day of departure.
     */
    @Expose(serialize = true, deserialize = false)
    @SerializedName("date")
    private String date;

    /**
     * "yyyy-MM-dd", the last day of departure; null (left out) for the first day only.
     */
    @Expose(serialize = true, deserialize = false)
    @SerializedName("end_date")
    private String endDate;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("adults")
    private int adults;

    @Expose(serialize = true, deserialize = false)
    @SerializedName("lang")
    private String lang;

    /**
     * deserialize defaults to true, so the answer fills this field, while serialize=false keeps it
     * out of the posted body.
     */
    @Expose(serialize = false)
    @SerializedName("session_id")
    private String sessionId;

    @Expose(serialize = false)
    @SerializedName("flights")
    private List<Flight> flights;

    /**
     * For Gson, which fills the answer fields.
     */
    public AirplaneSearchRequest() {
    }

    /**
     * A search for one adult. Dates are epoch milliseconds formatted in the device's time zone; an
     * end date of 0 searches the start day only, and a start date of 0 means today.
     */
    public AirplaneSearchRequest(String cityFrom, String cityTo, long cityFromCode, long cityToCode,
                                 long startDate, long endDate) {
        // A new formatter on each call; it formats in the device's default time zone, so a
        // late-evening timestamp can land on a different day than on the server.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        this.cityFrom = cityFrom;
        this.cityTo = cityTo;
        this.cityFromCode = cityFromCode;
        this.cityToCode = cityToCode;
        // A start of 0 (or anything up to NO_DATE) falls back to now and gives today's date;
        // anything above 10000 ms is formatted as given.
        this.date = formatDate.format(new Date(startDate > NO_DATE ? startDate : System.currentTimeMillis()));
        // The test is strictly greater, so an end date of exactly 10000 also counts as none.
        if (endDate > NO_DATE) {
            this.endDate = formatDate.format(new Date(endDate));
        }
        // Always one adult; no constructor parameter changes it.
        this.adults = 1;
        // Only "ua" is rewritten to "uk"; any other stored value, null included, is sent
        // unchanged.
        this.lang = "ua".equals(UserPreferences.getLanguage()) ? "uk" : UserPreferences.getLanguage();
    }

    @Override
    public JSONObject build() {
        // The Gson output is parsed again because build has to return a JSONObject, not a string.
        String json = GsonUtils.getGson(false).toJson(this);
        Log.e("AirplaneSearchRequest", "request json : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the Gson output fails to parse, and callers then get null.
        return null;
    }

    /**
     * Null on an instance made with the search constructor; only an object that Gson filled from
     * the answer carries it.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Never null; an answer without flights gives an empty list.
     */
    public List<Flight> getFlights() {
        return flights != null ? flights : new ArrayList<Flight>();
    }
}
