/*
 * Builds a Volley POST that sends a list of company ids and an is_my flag as JSON and expects a
 * JSON array back. The constructor appends the user's language to the URL, uses Gson to serialize
 * the body through the nested Company class, and sets a retry policy. getHeaders adds the user
 * token to every attempt.
 */
package org.brirelia.activities.event.search.map.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

public class CompanyRequest extends JsonArrayRequest {

    /**
     * 60 * 1000 = 60000 ms, the socket timeout passed to the retry policy.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public CompanyRequest(String url, String[] ids, boolean isMy, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url + "?lang=" + UserPreferences.getLanguage(), setRequestBody(ids, isMy), listener, errorListener);
        // A maximum retry count of 0 means a request that times out after 60 seconds goes straight
        // to the error listener and is not sent again.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }


    /**
     * Example: ids {"a", "b"} with isMy true become
     * {"company":[{"id":"a"},{"id":"b"}],"is_my":true}. An empty array gives an empty company
     * list, and a null array throws in init.
     */
    private static String setRequestBody(String[] requestBody, boolean isMy) {
        Company body = new Company(requestBody, isMy);
        Gson gson = new Gson();
       return gson.toJson(body);
    }

    private static class Company {
        @SerializedName("company")
        CompanyId[] company;
        @SerializedName("is_my")
        boolean     isMy;

        Company(String[] array, boolean isMy){
            this.company = init(array);
            this.isMy    = isMy;
        }

        CompanyId[] init(String[] array) {
            int arraySize   = array.length;
            CompanyId[] ids = new CompanyId[arraySize];
            for (int i = 0; i < arraySize; i++) {
                ids[i] = new CompanyId(array[i]);
            }
            return ids;
        }

        class CompanyId {
            @SerializedName("id")
            String disId;

            CompanyId(String id){
                this.disId = id;
            }

        }
    }
}
