/*
 * Fetches groups for one object id with an authenticated GET on the all-groups url, always with
 * status=1; e.g. objectId "15" appends "/?obj_id=15&status=1" to the base url.
 */
package org.brirelia.taxi.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

public class TaxiForObjectIdRequest extends JsonObjectRequest {

    public TaxiForObjectIdRequest(String objectId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // objectId is concatenated without encoding, so a null becomes "obj_id=null" and
        // characters such as & would split the query.
        super(Method.GET, CallTaxiApiContract.REQUEST_GET_ALL_GROUP_TAXI_URL + "/?obj_id=" + objectId + "&status=1", listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
