/*
 * Shows the plan image, name and address of one event location, loaded from the local database by
 * the id passed in the arguments. While it is active the action bar shows the location's name, and
 * the previous title is saved and put back in onStop. An options-menu item opens the location's
 * coordinates in a maps app when one is installed.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.utils.L;

public class EventLocationPlanFragment extends Fragment {
    public static final String FRAGMENT_TAG = EventLocationPlanFragment.class.getSimpleName();
    public static final String EVENT_LOCATION_KEY = "EVENT_LOCATION_KEY";

    private EventLocation mEventLocation;
    /**
     * Action bar title saved by setTitle. It stays null when no location was loaded, and onStop
     * then sets a null title.
     */
    private CharSequence previousTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A missing key gives id 0. queryForFirst returns null when no row has the id, and the
            // view then keeps its layout defaults.
            long locationId = getArguments().getLong(EVENT_LOCATION_KEY, 0);
            try {
                getLocation(locationId);
                setTitle();
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }
    }

    private void getLocation(long locationId) throws SQLException {
        mEventLocation = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                .getDao(EventLocation.class).queryBuilder().where()
                .eq("id", locationId).queryForFirst();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_plan, container, false);
        // Returning true consumes every touch on the root view, so taps do not fall through to
        // views beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView locationPlan = (ImageView) view.findViewById(R.id.location_plan);

        if (mEventLocation != null) {
            loadLogoImage(getActivity(), locationPlan, mEventLocation.getImage());
            // An empty name or address leaves the layout's own text in place.
            if (!TextUtils.isEmpty(mEventLocation.getName())) {
                ((TextView) view.findViewById(R.id.name)).setText(mEventLocation.getName());
            }
            if (!TextUtils.isEmpty(mEventLocation.getAddress())) {
                ((TextView) view.findViewById(R.id.address)).setText(mEventLocation.getAddress());
            }
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle;
        switch (item.getItemId()) {
            case R.id.action_map:
                onShowLocationOnMap();
                isHandle = true;
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing false keeps the saved title from being overwritten by the title it replaces.
        initActionBarTitle(previousTitle, false);
    }

    /**
     * Picasso loads the URL asynchronously. An empty or null URL shows the default event drawable
     * instead.
     */
    private void loadLogoImage(Context context, ImageView imageView, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_event_big);
        }
    }

    private void setTitle() {
        if (mEventLocation != null) {
            initActionBarTitle(mEventLocation.getName(), true);
        }
    }

    private void initActionBarTitle(CharSequence title, boolean isNeedPreviousTitle) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (isNeedPreviousTitle) {
                    previousTitle = actionBar.getTitle();
                }
                actionBar.setTitle(title);
            }
        }
    }

    private void onShowLocationOnMap() {
        if (mEventLocation == null) {
            Toast.makeText(getActivity(), "Error, haven't location info", Toast.LENGTH_SHORT).show();
        } else {
            // With lat 55.75 and lng 37.62 the URI is geo:55.75,37.62?z=12&q=55.75,37.62. The
            // coordinates appear twice so the map both centres on the point and marks it, at zoom
            // 12.
            String lat = Double.toString(mEventLocation.getLat());
            String lng = Double.toString(mEventLocation.getLng());
            int mapZoom = 12;
            String uri = String.format("geo:%s,%s?z=%d&q=%s,%s", lat, lng, mapZoom, lat, lng);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // Pins the intent to one maps activity by class name. queryIntentActivities checks
            // that it exists, because startActivity would otherwise throw
            // ActivityNotFoundException. When it is missing, a toast asks the user to install the
            // app.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.to_view_location_on_map_plaese_install_maps_app_,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
