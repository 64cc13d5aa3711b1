/*
 * Volley POST that sends a code and a company id as a JSON body, authenticated by the stored user
 * token. The constructor builds the body through setRequestBody before the superclass receives it,
 * which is why that helper is static. getHeaders adds the token each time Volley asks for headers.
 */
package org.brirelia.activities.logic.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;

public class CompanyCodeRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public CompanyCodeRequest(String url,
                              String code,
                              String company_id,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url, setRequestBody(code, company_id), listener, errorListener);

        // Sixty-second timeout with zero retries, so a slow server produces one error callback
        // rather than a repeated POST.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError{
        Map<String, String> result = new HashMap<>();
        // The token is read from UserPreferences when Volley builds the headers, so it reflects
        // the value at send time rather than at construction.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    private static String setRequestBody(String code, String company_id) {

        CompanyCode object = new CompanyCode(code, company_id);
        Gson gson = new Gson();

        return gson.toJson(object);
    }

    private static class CompanyCode {
        /**
         * The serialized names differ from the field names: code goes out as "password" and
         * company_id as "id", e.g. {"password":"1234","id":"7"}.
         */
        @SerializedName("password")
        @Expose(serialize = true)
        private String code;

        @SerializedName("id")
        @Expose(serialize = true)
        private String company_id;

        CompanyCode(String code, String company_id) {
            this.code = code;
            this.company_id = company_id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }
    }

}
