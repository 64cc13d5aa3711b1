/*
 * Sets the toolbar up as the action bar with a title and an Up arrow, and adds the activity list
 * fragment on a fresh start only. After that it routes fragment requests: onFragmentInteraction
 * turns a request code and its Bundle into a new fragment.
 */
package org.brirelia.useractivity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;

/**
 * "My activity" as a screen of its own (opened from the legacy home tab): hosts
 * MyActivitiesFragment and opens what its lists ask for, as the main screen does: 111 a train's
 * details, 125 a hotel booking, 128 cancelling that booking.
 */
public class MyActivitiesActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar, the action bar the theme provides, if any, is used
        // instead.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activities);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a restart the fragment manager brings the screens back itself.
        if (savedInstanceState == null) {
            // The list is the root screen and the only one added with false; every screen opened
            // from it passes true.
            addFragment(MyActivitiesFragment.newInstance(), false);
        }
    }

    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        switch (code) {
            case 111:
                addFragment(TrainDetailsFragment.newInstance(data), true);
                break;
            case 125:
                addFragment(BookingDetailsFragment.newInstance(data), true);
                break;
            case 128:
                addFragment(HotelBookingCancelFragment.newInstance(data), true);
                break;
            // Any other code is ignored.
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls onBackPressed, so the toolbar arrow behaves exactly like the system Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
