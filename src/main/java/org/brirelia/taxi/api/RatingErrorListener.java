/*
 * Handles a failed rating call by logging the Volley error under the class's simple name; the
 * passenger given to the constructor is only kept in a field.
 */
package org.brirelia.taxi.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.brirelia.taxi.entity.Passenger;

public class RatingErrorListener implements Response.ErrorListener {

    private Passenger mPassenger;

    public RatingErrorListener(Passenger passenger) {
        mPassenger = passenger;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(RatingErrorListener.class.getSimpleName(), "error : " + error);
    }
}
