/*
 * Volley GET request for a company's chat messages, answered as a JSON array, with the stored
 * token in a USER-AUTH header.
 */
package org.brirelia.activities.chat.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class MessagesCompanyChatRequest extends JsonArrayRequest {

    private static final String COMPANY_ID = "company_id";

    public MessagesCompanyChatRequest(Response.Listener<JSONArray> listener,
                               Response.ErrorListener errorListener) {
        // The company id is fixed: it is parsed from a literal, not passed in.
        super(getUrl(COMPANY_ID, Integer.parseInt("3456")), listener, errorListener);
    }


    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<String, String>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    /**
     * Fills RestUrls.CHAT_COMPANY_MESSAGE with "company_id" and then the id.
     */
    public static String getUrl(String parameter, int id) {
        return String.format(RestUrls.CHAT_COMPANY_MESSAGE, parameter, id);
    }

}
