/*
 * Fetches the payment link for an order with an authenticated GET that has no body. The order id
 * is appended straight to the base URL; for example, orderId 42 gives TICKETS_PAYMENT_LINK + "42".
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class BuyTicketUrlJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public BuyTicketUrlJSONRequest(int orderId,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No separator is added, so the id follows whatever TICKETS_PAYMENT_LINK ends with.
        super(RestUrls.TICKETS_PAYMENT_LINK + orderId, null, listener, errorListener);
        // The request makes one attempt with a 60000 ms timeout and no retries.
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // With a null body Volley would already choose GET; the override states it explicitly.
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
