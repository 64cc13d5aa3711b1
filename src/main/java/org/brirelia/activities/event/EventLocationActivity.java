/*
 * Two fragments take the content view in turn. onCreate puts the list there, and itemClick, called
 * by the list's adapter, swaps in a plan fragment for the tapped location's id and records the
 * swap on the back stack. Back, or the up arrow routed to onBackPressed, pops that entry and
 * brings the list back; with nothing on the back stack the activity closes.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventLocationListFragment;
import org.brirelia.activities.event.fragment.EventLocationPlanFragment;
import org.brirelia.activities.event.fragment.adapter.EventLocationAdapter;
import org.brirelia.activities.event.fragment.entity.EventLocation;

/**
 * Lists the stored locations (halls, rooms) of the open event; a tapped location opens its plan,
 * and back returns to the list.
 */
public class EventLocationActivity extends AppCompatActivity implements EventLocationAdapter.OnItemClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.event_action_title_locations);
        }
        // Runs only on a first start. After re-creation the fragment manager restores whichever
        // fragment was showing, and replacing it again would discard an open plan.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EventLocationListFragment(), EventLocationListFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void itemClick(EventLocation eventLocation) {
        EventLocationPlanFragment fragment = new EventLocationPlanFragment();
        Bundle arguments = new Bundle();
        // Only the id goes into the arguments, which the fragment manager keeps across
        // re-creation.
        arguments.putLong(EventLocationPlanFragment.EVENT_LOCATION_KEY, eventLocation.getId());
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, EventLocationPlanFragment.FRAGMENT_TAG)
                .addToBackStack(EventLocationPlanFragment.FRAGMENT_TAG)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, so it pops an open plan before it leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
