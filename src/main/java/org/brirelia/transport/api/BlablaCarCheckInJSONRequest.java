/*
 * Builds the authenticated POST that checks the user in to a BlaBlaCar ride. The static
 * buildRequestObj runs inside the super call: it serializes the ride with the app's Gson, strips
 * the keys that only matter locally, and adds the type, the departure as epoch seconds and the
 * language. parseDepartureTime and getLanguage supply those two derived values, and the context is
 * passed along only for the language.
 */
package org.brirelia.transport.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;
import org.brirelia.transport.utils.BlaBlaCarDbContract;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Checks the user in to a BlaBlaCar ride: POST to the BlaBlaCar check-in URL with the ride as the
 * app's Gson writes it (departure_city, arrival_city, departure_date, price, seats, site_link),
 * plus type "car", the departure as epoch seconds (depart_time) and the language. The people on
 * the ride and the user's own check-in state are not sent. Answers {"checkin_id": n}.
 */
public class BlablaCarCheckInJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    /**
     * The fixed value of "type" added to every check-in body.
     */
    private static final String TYPE_CAR = "car";

    public BlablaCarCheckInJSONRequest(BlaBlaCarOfferTrip offerTrip, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener, Context context) {
        // The body is built before super runs, which is why buildRequestObj is static and takes
        // the context as a parameter.
        super(Method.POST, RestUrls.TRIP_OFFER_BLABLACAR_CHECKIN, buildRequestObj(offerTrip, context),
                listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(BlaBlaCarOfferTrip offerTrip, Context context) {
        // Stays null if the Gson output can't be parsed, and super then gets no body; a
        // JSONException from a later put returns the object as far as it got.
        JSONObject jo = null;
        try {
            jo = new JSONObject(GsonUtils.getGson(false).toJson(offerTrip));
            // The ride is serialized whole, then the local-only keys are removed: the people list,
            // the isMy flag and the user's own check-in id.
            jo.remove(BlaBlaCarDbContract.PEOPLE);
            jo.remove(BlaBlaCarDbContract.IS_MY);
            jo.remove(BlaBlaCarDbContract.CHECK_IN_ID);
            jo.put("type", TYPE_CAR);
            // The millisecond time is divided by 1000 with integer division, so 1500 ms after the
            // epoch gives 1.
            long departTime = parseDepartureTime(offerTrip.getDepartureDate());
            // A failed parse yields 0, and depart_time is then left out instead of being sent as
            // 0.
            if (departTime > 0) {
                jo.put("depart_time", departTime);
            }
            jo.put("lang", getLanguage(context));
            Log.e(BlablaCarCheckInJSONRequest.class.getSimpleName(), "request : " + jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * The ride's "dd-MM-yyyy HH:mm:ss" departure in epoch seconds, read in the device's time zone;
     * 0 when it is missing or in another form.
     */
    private static long parseDepartureTime(String departureDate) {
        if (departureDate == null) {
            return 0;
        }
        try {
            // Locale.US keeps the digit parsing independent of the device language, while the time
            // zone stays the device's. The format is lenient by default, so an out-of-range field
            // such as month 13 rolls over instead of failing.
            return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(departureDate).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The language the screen is shown in, "ua" sent as "uk" like the other transport requests;
     * the stored app language when the context has none.
     */
    private static String getLanguage(Context context) {
        String lang = null;
        // Either a null context or a missing locale skips this step, and an empty language string
        // falls back just like null.
        if (context != null && context.getResources().getConfiguration().locale != null) {
            lang = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (lang == null || lang.isEmpty()) {
            lang = UserPreferences.getLanguage();
        }
        return "ua".equals(lang) ? "uk" : lang;
    }

    /**
     * BlaBlaCheckInService cancels its pending requests by this class name.
     */
    @Override
    public Object getTag() {
        return BlablaCarCheckInJSONRequest.class.getName();
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read when Volley asks for headers, not when the request is built.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
