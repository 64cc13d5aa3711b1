/*
 * Fetches groups for an object id and object type with an authenticated GET on the all-groups url,
 * sending them as obj_id and before_obj. For example, objectId "15" and objectType "3" append
 * "/?obj_id=15&before_obj=3&status=1".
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

public class TaxiForObjectIdAndObjectTypeRequest extends JsonObjectRequest {

    public TaxiForObjectIdAndObjectTypeRequest(String objectId, String objectType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Neither value is URL-encoded, so both must already be safe in a query string; a null
        // becomes the text "null".
        super(Method.GET, CallTaxiApiContract.REQUEST_GET_ALL_GROUP_TAXI_URL + "/?obj_id=" + objectId + "&before_obj=" + objectType + "&status=1", listener, errorListener);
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
