/*
 * Draws a passenger's avatar as a map marker at their last known location. The location comes from
 * the shared PassengersLocationHolder singleton, while the avatar cache and marker holder are
 * passed in. The marker image is built off-screen on the calling thread, which may block on an
 * image download, and only the map change is posted to the UI handler. Each passenger keeps at
 * most one marker, because the previous one is removed before the new one is added.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.brirelia.R;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.UserLocation;
import org.brirelia.taxi.holders.PassengerAvatarBitmapHolder;
import org.brirelia.taxi.holders.PassengersLocationHolder;
import org.brirelia.taxi.holders.PassengersMapMarkerHolder;
import org.brirelia.taxi.view.RoundedImageView;

public class ShowLocationOnMapRunnable implements Runnable {

    private Handler uiHandler;
    private Passenger mPassenger;
    private Context context;

    private GoogleMap mGoogleMap;
    private PassengersLocationHolder passengersLocationHolder;
    private PassengersMapMarkerHolder passengersMapMarkerHolder;
    private PassengerAvatarBitmapHolder passengerAvatarBitmapHolder;


    public ShowLocationOnMapRunnable(Handler uiHandler,
                                     GoogleMap googleMap,
                                     Passenger passenger,
                                     PassengersMapMarkerHolder passengersMapMarkerHolder,
                                     PassengerAvatarBitmapHolder passengerAvatarBitmapHolder,
                                     Context context) {
        this.uiHandler = uiHandler;
        this.mGoogleMap = googleMap;
        this.mPassenger = passenger;
        passengersLocationHolder = PassengersLocationHolder.getInstance();
        this.passengersMapMarkerHolder = passengersMapMarkerHolder;
        this.passengerAvatarBitmapHolder = passengerAvatarBitmapHolder;
        this.context = context;
    }

    @Override
    public void run() {

        // Only a show-location flag of exactly 1 draws; a passenger with no stored location is
        // also skipped.
        if (mPassenger.getShowLocation() == 1) {
            final UserLocation userLocation = passengersLocationHolder.getPassengerLocation(mPassenger.getPassengerId());
            if (userLocation != null) {
                try {
                    Bitmap bitmap = passengerAvatarBitmapHolder.getUserAvatarBitmap(mPassenger.getPassengerId());


                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    inflater.inflate(R.layout.map_marker_layout, relativeLayout, true);
                    RoundedImageView userMapImage = (RoundedImageView) relativeLayout.findViewById(R.id.user_avatar_maker);

                    if (bitmap == null) {

                        // Picasso's get() loads synchronously and refuses to run on the main
                        // thread, so run must be called from a background thread.
                        Bitmap userMapBitmap = Picasso.with(context).load(mPassenger.getAvatarIcon()).get();
                        // Only a successful download is cached, so a failed load is tried again on
                        // the next run.
                        if (userMapBitmap != null) {
                            passengerAvatarBitmapHolder.setUserAvatarBitmap(mPassenger.getPassengerId(), userMapBitmap);
                        }
                        bitmap = userMapBitmap;
                    }

                    if (bitmap == null) {
                        // Falls back to the default avatar drawable when neither the cache nor the
                        // download produced a bitmap.
                        userMapImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
                    } else {
                        userMapImage.setImageBitmap(bitmap);
                    }

                    // UNSPECIFIED specs with size 0 let the inflated marker layout take its
                    // natural size.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    relativeLayout.measure(widthSpec, heightSpec);

                    // Layout must follow measure so the views get positions and sizes before
                    // drawing; without it the canvas would receive views with no bounds.
                    relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());

                    // The bitmap matches the measured size exactly, e.g. a 60 by 80 layout gives a
                    // 60 by 80 ARGB_8888 icon.
                    Bitmap bmp = Bitmap.createBitmap(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bmp);
                    relativeLayout.draw(canvas);

                    // Coordinates are stored as strings and parsed here; the options are final so
                    // the posted runnable can read them.
                    final MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(userLocation.getCurrentLatPos()), Double.parseDouble(userLocation.getCurrentLngPos())))
                            .icon(BitmapDescriptorFactory.fromBitmap(bmp));

                    // Map changes are posted to uiHandler, so they run on that handler's thread
                    // after this method returns.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The old marker is removed before addMarker, so if adding fails the
                            // passenger is left with no marker while the holder still maps to the
                            // removed one.
                            Marker marker = passengersMapMarkerHolder.getMarker(mPassenger.getPassengerId());
                            if(marker != null){
                                marker.remove();
                            }
                            try {
                                marker = mGoogleMap.addMarker(options);
                                passengersMapMarkerHolder.putMarker(mPassenger.getPassengerId(), marker);
                            } catch (Exception e){
                                Log.e("Location", e.toString());
                            }

                        }
                    });


                } catch (IOException e) {
                    // A download failure ends the run with no marker change.
                    e.printStackTrace();
                }


            }
        }
    }
}
