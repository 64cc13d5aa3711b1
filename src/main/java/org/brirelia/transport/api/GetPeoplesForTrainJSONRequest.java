/*
 * Finds the people on a given train between two times with an authenticated GET on
 * PEOPLES_ON_TRAIN. The query string is built statically before super: the train number is
 * URL-encoded, and the two times are appended as raw long values. The request makes one 60-second
 * attempt and logs its final URL.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class GetPeoplesForTrainJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetPeoplesForTrainJSONRequest(String number, long departDate, long arriveDate,
                                         Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, RestUrls.PEOPLES_ON_TRAIN + getRequestUrl(number, departDate, arriveDate), "", listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The log runs after super, so getUrl includes the query string.
        Log.e(getClass().getName(),"url : " + getUrl());
    }

    /**
     * Worked example: number "IC 12", departDate 1000 and arriveDate 2000 give
     * "?train_number=IC+12&depart_time=1000&arrive_time=2000".
     */
    private static String getRequestUrl(String number, long departDate, long arriveDate) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        try {
            // The key is appended before encoding runs, so if encoding threw, train_number would
            // still appear with an empty value.
            sb.append("train_number=");
            sb.append(URLEncoder.encode(number, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&depart_time=");
        // The long is written as decimal digits with no unit conversion, so the server receives
        // whatever unit the caller used.
        sb.append(departDate);
        sb.append("&arrive_time=");
        sb.append(arriveDate);
        return sb.toString();
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
