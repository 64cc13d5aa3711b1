/*
 * Volley error listener that sets a location icon and label after a failed request, choosing the
 * pair from the show-location flag it was built with.
 */
package org.brirelia.taxi.volley_listeners;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.brirelia.R;

public class SetTrackingLocationErrorResponse implements Response.ErrorListener {
    private TextView textView;
    private ImageView imageView;
    private Context context;



    private short isShowLocation;
    private short SHOW = 1;
    private short DONT_SHOW = 0;

    public SetTrackingLocationErrorResponse(TextView textView, ImageView imageView, Context context, short isShowLocation) {
        this.textView = textView;
        this.imageView = imageView;
        this.context = context;
        this.isShowLocation = isShowLocation;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Flag 1 shows the off icon with "GPS switch off", flag 0 shows the on icon with "Allow my
        // GPS for this group", and any other value leaves both views unchanged.
        if (isShowLocation == SHOW) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_taxi_location_off));
            textView.setText("GPS switch off");
        } else if (isShowLocation == DONT_SHOW) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_taxi_location_on));
            textView.setText("Allow my GPS for this group");
        }
    }
}
