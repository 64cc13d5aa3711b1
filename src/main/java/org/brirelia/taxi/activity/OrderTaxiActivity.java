/*
 * Picks the first screen from the launching intent, on a fresh create only, and hands over to the
 * ride screen through showGroup once a join succeeds or a ride is ordered. TaxiRideHolder is the
 * shared state: a ride passed in the intent is stored there before the order form opens, and
 * without one the form works on whatever the holder already has. The ride screen replaces the form
 * without a back stack entry, so Back from it does not return to the form.
 */
package org.brirelia.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.JoinToGroupTaxiFragment;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.contract.CallTaxiContract;

/**
 * Orders or joins one ride outside the ride board.
 * <ul>
 * <li>"JOIN TO GROUP TAXI" with the ride id under "ID": the join form (JoinToGroupTaxiFragment);
 * once joined, the ride screen.</li>
 * <li>"TAXI RIDE" (a TaxiRide, e.g. repeated from the history): the order form
 * (OrderTaxiFragment) for that ride.</li>
 * </ul>
 * Without either extra the order form takes the ride already held in TaxiRideHolder.
 */
public class OrderTaxiActivity extends BaseActivity implements JoinToGroupTaxiFragment.IJoinToGroupTaxi {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen brings its own toolbar, so the window must not add an action bar.
        setTheme(R.style.TaxiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_taxi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.taxi_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.order_taxi);
        }
        // After a restore the fragment manager recreates the shown fragment itself, and the intent
        // is not read again.
        if (savedInstanceState == null) {
            showFirstScreen(getIntent());
        }
    }

    private void showFirstScreen(Intent intent) {
        Fragment fragment;
        String tag;
        // The join extra takes priority even when a TaxiRide is passed as well.
        if (intent.hasExtra(CallTaxiContract.JOIN_TO_GROUP_TAXI)) {
            fragment = new JoinToGroupTaxiFragment();
            Bundle args = new Bundle();
            // A missing RIDE_ID extra becomes 0.
            args.putLong(CallTaxiContract.RIDE_ID, intent.getLongExtra(CallTaxiContract.RIDE_ID, 0));
            fragment.setArguments(args);
            tag = JoinToGroupTaxiFragment.FRAGMENT_TAG;
        } else {
            // Overwriting the holder here lets the order form and later screens read the same ride
            // that the intent brought.
            TaxiRide taxiRide = (TaxiRide) intent.getSerializableExtra(CallTaxiContract.TAXI_RIDE);
            if (taxiRide != null) {
                TaxiRideHolder.setTaxiRide(taxiRide);
            } else {
                taxiRide = TaxiRideHolder.getTaxiRide();
            }
            // With no ride in either the intent or the holder, no fragment is added and the
            // activity closes at once.
            if (taxiRide == null) {
                // Nothing to order.
                finish();
                return;
            }
            fragment = new OrderTaxiFragment();
            Bundle args = new Bundle();
            // The argument holds the CALL_INDIVIDUAL_TAXI constant itself when the ride's group
            // flag equals INDIVIDUAL_TAXI, and an empty string for any other value.
            args.putString(CallTaxiContract.CALL_INDIVIDUAL_TAXI,
                    taxiRide.getIsGroupRide() == CallTaxiContract.INDIVIDUAL_TAXI ? CallTaxiContract.CALL_INDIVIDUAL_TAXI : "");
            args.putBoolean(CallTaxiContract.TRIP_PLAN, false);
            fragment.setArguments(args);
            tag = OrderTaxiFragment.FRAGMENT_TAG;
        }
        // Add rather than replace, as the container is still empty on a fresh create; the form is
        // not put on the back stack.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragments_content, fragment, tag)
                .commit();
    }

    /**
     * Replaces the form with the screen of the ride. orderType is passed on as "TAXI ORDER TYPE"
     * (CallTaxiContract.TAXI_ORDER_TYPE for a ride ordered online) and may be null.
     */
    public void showGroup(long rideId, String orderType) {
        GroupTaxiFragment fragment = new GroupTaxiFragment();
        Bundle args = new Bundle();
        args.putLong(CallTaxiContract.RIDE_ID, rideId);
        args.putString(CallTaxiContract.TAXI_ORDER_TYPE, orderType);
        fragment.setArguments(args);
        // Allowing state loss lets the switch run even after the activity has saved its state, at
        // the cost that it may not survive a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_content, fragment, GroupTaxiFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * The join was accepted and the ride stored; its screen follows.
     */
    @Override
    public void joinToGroupTaxiBtnClicked(long id) {
        // A joined ride carries no order type.
        showGroup(id, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves as Back; neither the form nor the ride screen is on the back stack, so
            // there is no earlier screen to return to.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
