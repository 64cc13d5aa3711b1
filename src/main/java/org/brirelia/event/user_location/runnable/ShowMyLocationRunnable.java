/*
 * Shows the current user's avatar as a marker on a GoogleMap at a given Location. run reads the
 * user id and looks for a stored marker; with none, it takes the cached avatar bitmap or builds
 * one by inflating a pin layout, loading the avatar with Picasso and drawing the layout onto a
 * bitmap. All marker changes are posted to the activity's UI thread, and each new marker is stored
 * in UserMarkerHolder so the next run removes it and redraws at the new position. The userId field
 * is set in run and read by those posted tasks, so run must come first. mInfoWindowAdapter builds
 * an info window from the saved profile.
 */
package org.brirelia.event.user_location.runnable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.holder.UserAvatarBitmapHolder;
import org.brirelia.event.user_location.holder.UserMarkerHolder;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.view.RoundedImageView;

public class ShowMyLocationRunnable implements Runnable {

    /**
     * Set at the start of run; the UI-thread tasks read this field, not a parameter, when looking
     * up bitmaps and storing markers.
     */
    private String userId;

    private Activity mContext;
    private GoogleMap mMap;
    private Location mLocation;

    private Gson mGson;

    /**
     * Both holders are singletons, so bitmaps and markers saved by an earlier instance are seen
     * and reused by this one.
     */
    private UserAvatarBitmapHolder mUserAvatarBitmapHolder = UserAvatarBitmapHolder.getInstance();
    private UserMarkerHolder mUserMarkerHolder = UserMarkerHolder.getInstance();

    public ShowMyLocationRunnable(GoogleMap map, Location location, Activity context) {
        this.mMap = map;
        this.mLocation = location;
        this.mContext = context;
    }

    @Override
    public void run() {
        userId = UserPreferences.getUserId();
        Marker marker = mUserMarkerHolder.getUserMarker(userId);
        // No stored marker means nothing is on the map for this user yet, so a new one is made;
        // otherwise the old one is removed and replaced.
        if (marker == null) {
            createMapMarker(userId, mLocation);
        } else {
            drawMarkerInMap(marker, mLocation);
        }
    }

    /**
     * Uses the cached bitmap when present, skipping the download and layout rendering in
     * createBitmap.
     */
    private void createMapMarker(String userId, Location location) {
        Bitmap bitmap = mUserAvatarBitmapHolder.getUserAvatarBitmap(userId);
        if (bitmap == null) {
            createBitmap(userId, UserPreferences.getUserAvatarUrl(), location);
        } else {
            drawMarkerInMap(bitmap, location);
        }
    }

    /**
     * Picks my_map_pin when userId is the logged-in user's id and other_map_pin otherwise; reached
     * from run, it is always the logged-in user.
     */
    private void createBitmap(final String userId, final String url, Location location) {
        RelativeLayout.LayoutParams lp;
        RelativeLayout layout = new RelativeLayout(mContext);

        if (userId.equals(UserPreferences.getUserId())) {
            LayoutInflater.from(mContext).inflate(R.layout.my_map_pin, layout, true);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.other_map_pin, layout, true);
        }

        RoundedImageView imageView = (RoundedImageView) layout.findViewById(R.id.user_avatar_maker);
        Bitmap myBitmap = null;
        try {
            // Picasso's get() loads synchronously, blocking the calling thread until the image
            // arrives or the load fails.
            myBitmap = Picasso.with(mContext).load(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the load threw IOException or gave nothing, the pin shows the bundled
        // default_avatar instead.
        if (myBitmap == null) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar));
        } else {
            imageView.setImageBitmap(myBitmap);
        }
        lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(lp);

        // A zero size with UNSPECIFIED lets the layout report its natural wrap_content size.
        // measure and layout must run before draw, or the measured size stays 0 and
        // Bitmap.createBitmap rejects a zero width or height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);

        layout.measure(widthSpec, heightSpec);

        layout.layout(0, 0, layout.getMeasuredWidth(),
            layout.getMeasuredHeight());
        // ARGB_8888 keeps an alpha channel, so areas outside the pin shape stay transparent on the
        // map.
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(),
            layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        // Cached before drawing so later updates for this user skip the inflate, download and
        // render steps.
        mUserAvatarBitmapHolder.setUserAvatarBitmap(userId, bitmap);
        drawMarkerInMap(bitmap, location);
    }

    /**
     * Marker calls are made on the UI thread. After the old marker is removed, the new one is
     * drawn at the location from the cached bitmap, or the bitmap is rebuilt if it is not cached.
     */
    private void drawMarkerInMap(final Marker marker, final Location location) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(ShowMyLocationRunnable.class.getSimpleName(), "marker.remove()");
                marker.remove();
                Bitmap bitmap = mUserAvatarBitmapHolder.getUserAvatarBitmap(userId);
                if (bitmap == null) {
                    createBitmap(userId, UserPreferences.getUserAvatarUrl(), location);
                } else {
                    drawMarkerInMap(bitmap, location);
                }
            }
        });
    }

    /**
     * Adds a marker at the location's latitude and longitude with the bitmap as its icon. The
     * marker replaces the earlier entry for userId in the holder.
     */
    private void drawMarkerInMap(final Bitmap bitmap, final Location location) {
        Log.e("Marker", "drawMarkerInMap");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                Marker marker = mMap.addMarker(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                // Stored so the next run finds this marker and removes it before adding one at the
                // newer position.
                mUserMarkerHolder.setUserMarker(userId, marker);
            }
        });
    }

    /**
     * Because getInfoWindow returns a view, the map uses it as the whole window frame. It fills
     * the window from ProfileUtil.getProfile() and ignores the tapped marker, so every marker
     * shows that one profile.
     */
    GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker args) {
            View v = null;
            if (mGson == null) {
                mGson = new Gson();
            }
            Profile profile = ProfileUtil.getProfile();

                v = mContext.getLayoutInflater().inflate(R.layout.window_layout,
                    null);
                v.setClickable(false);
                TextView tvFirstName = (TextView) v.findViewById(R.id.first_name);
                Fonts.setFontRobotoBolt(tvFirstName, mContext);
                TextView tvLastName = (TextView) v.findViewById(R.id.second_name);
                Fonts.setFontRobotoBolt(tvLastName, mContext);
                TextView tvName = (TextView) v.findViewById(R.id.name);
                tvName.setClickable(false);
                TextView tvCompany = (TextView) v.findViewById(R.id.company);
                tvCompany.setClickable(false);
                TextView tvPosition = (TextView) v.findViewById(R.id.position);
                tvPosition.setClickable(false);

                // Each empty field hides its whole labelled row (the *_line view) instead of
                // leaving a blank line.
                if (!TextUtils.isEmpty(profile.getFirstName())) {
                    tvFirstName.setText(profile.getFirstName());
                } else {
                    v.findViewById(R.id.first_name_line).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(profile.getLastName())) {
                    tvLastName.setText(profile.getLastName());
                } else {
                    v.findViewById(R.id.second_name_line).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(profile.getCompany())) {
                    tvCompany.setText(profile.getCompany());
                } else {
                    v.findViewById(R.id.company_line).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(profile.getPosition())) {
                    tvPosition.setText(profile.getPosition());
                } else {
                    v.findViewById(R.id.position_line).setVisibility(View.GONE);
                }


            return v;
        }

        // The map calls this only when getInfoWindow returns null; returning null here as well
        // gives the default window.
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };


}
