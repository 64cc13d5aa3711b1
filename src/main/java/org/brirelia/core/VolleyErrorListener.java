/*
 * Logs Volley failures. The message is the raw response body, decoded with the platform default
 * charset, or the exception message when no body came back. Subclasses can override onMessage to
 * send the text somewhere else.
 */
package org.brirelia.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VolleyErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        onMessage(getErrorMessage(error));
    }

    public void onMessage(String error) {
        Log.e(getClass().getName(), "error : " + error);
    }


    private String getErrorMessage(VolleyError error) {
        String message;
        if (error.networkResponse != null) {
            byte[] data = error.networkResponse.data;
            message = (data != null ? encodeErrorMsg(data) : error.getMessage());
        } else {
            message = error.getMessage();
        }
        return message;
    }

    private String encodeErrorMsg(byte[] rep) {
        String resp = new String(rep);
        return resp;
    }
}
