/*
 * Volley request that passes its URL and listeners unchanged to JSONObjectRequest and adds no
 * behaviour of its own.
 */
package org.brirelia.payment.api;

import com.android.volley.Response;

import org.json.JSONObject;
import org.brirelia.core.api.JSONObjectRequest;

public class PlatonSaveQuestionRequest  extends JSONObjectRequest{
    public PlatonSaveQuestionRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
