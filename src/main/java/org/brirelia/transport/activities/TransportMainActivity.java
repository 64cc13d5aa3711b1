/*
 * Hosts the transport search form as the first fragment and opens, over it, the detail screens
 * that the fragments ask for through onFragmentInteraction; the up arrow is routed to the back
 * key.
 */
package org.brirelia.transport.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import org.brirelia.R;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.transport.fragments.AirPlaneBookingDetailsFragment;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.transport.fragments.TripOfferFragment;

/**
 * The transport search on its own screen (opened from the legacy home): the search form, and the
 * screens it leads to (a train ticket 108, a ride offer 109, a flight booking 123) over it.
 */
public class TransportMainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.transport);
        }
        // After recreation the fragment manager restores the form, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            addFragment(TransportFragment.newInstance(), false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        // The form is added with false and each detail screen with true, each built from the
        // Bundle it sent. Any other code is ignored.
        switch (code) {
            case 108:
                addFragment(TicketDetailsFragment.newInstance(data), true);
                break;
            case 109:
                addFragment(TripOfferFragment.newInstance(data), true);
                break;
            case 123:
                addFragment(AirPlaneBookingDetailsFragment.newInstance(data), true);
                break;
            default:
                break;
        }
    }
}
