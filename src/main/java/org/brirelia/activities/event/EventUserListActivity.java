/*
 * onCreate reads the passenger list from the EventProxy singleton once, copies it into mPassengers
 * and binds that copy to a PassengerAdapter. onItemClick indexes the same copy, so rows and
 * positions stay in step even if the proxy's list is replaced later. Taps on people without a user
 * id do nothing.
 */
package org.brirelia.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.domain.Passenger;
import org.brirelia.event.EventProxy;
import org.brirelia.event.PassengerAdapter;
import org.brirelia.model.Model;

/**
 * Lists the people going to an event, as left in the event proxy by the screen that opens this
 * one; a tapped person's profile opens.
 */
public class EventUserListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Owned by this screen; after onCreate it is never null but may be empty.
     */
    private List<Passenger> mPassengers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_user_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.people_who_go);
        }

        // The proxy must already be registered under EventProxy.NAME, because the cast and the
        // calls below depend on it.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy(EventProxy.NAME);
        // A null list from the proxy becomes an empty copy, so the empty view set below shows
        // instead of the list.
        mPassengers = eventProxy.getPassengerList() != null
                ? new ArrayList<>(eventProxy.getPassengerList())
                : new ArrayList<Passenger>();

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setAdapter(new PassengerAdapter(this, mPassengers));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Passenger passenger = mPassengers.get(position);
        // A person without a user id has no profile to open, so the tap is ignored.
        if (!TextUtils.isEmpty(passenger.getUserId())) {
            Intent intent = new Intent(this, ProfileFragmentActivity.class);
            intent.putExtra(ProfileFragmentActivity.KEY_PROFILE_ID, passenger.getUserId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
