/*
 * Starts with a board fragment on a fresh create, then listens on EventBus between onStart and
 * onStop and swaps screens in the container fragments_content as events arrive. History, ride and
 * rating screens go onto the back stack, while repeating a ride clears the stack and puts a fresh
 * board back at its root. The activity toolbar is the shared state: it is hidden under a board and
 * bound as the support action bar whenever another screen shows, and every back stack change
 * checks it again through updateToolbar.
 */
package org.brirelia.taxi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import de.greenrobot.event.EventBus;

import org.brirelia.BuildConfig;
import org.brirelia.R;
import org.brirelia.activities.BaseActivity;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.RatingPassengersFragment;
import org.brirelia.taxi.fragment.TaxiHistoryFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.BaseTaxiFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.PokemonGroupFragment;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.pojo.RecreateRideEvent;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.contract.CallTaxiContract;

/**
 * The taxi section (drawer item "Taxi"). It opens on the ride board (BoardTaxiFragment, or
 * PokemonGroupFragment in the pokemon_go flavour), where a ride is set up and ordered, and swaps
 * in the ride history, a ride and the rating of fellow passengers as the user moves on.
 * <p>
 * The board fragments bring their own toolbar; the other screens use the toolbar of this activity.
 */
public class MainTaxiActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Tag of the board in the container, used both for the first board and for the board that
     * replaces it when a ride is repeated.
     */
    private static final String BOARD_TAG = "BOARD";

    /**
     * Hidden while a board is on screen; its visibility also marks whether it is currently bound
     * as the support action bar.
     */
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The board sets its own toolbar as the action bar, so the window must not add one.
        setTheme(R.style.TaxiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_taxi);
        setTitle(R.string.taxi);
        mToolbar = (Toolbar) findViewById(R.id.taxi_toolbar);
        // Registered before the first fragment is added and removed only in onDestroy, so back
        // stack changes during the whole life of the activity reach updateToolbar.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On a restore the fragment manager brings the fragments back itself, so adding a board
        // again would stack a second one; the action bar binding belongs to the new activity
        // instance and is not restored, hence updateToolbar.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, createBoard(), BOARD_TAG)
                    .commit();
        } else {
            updateToolbar();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the activity is stopped are not
        // handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    private Fragment createBoard() {
        // The board depends on the build flavour; any flavour other than pokemon_go gets the board
        // in BROAD_TAXI mode.
        if ("pokemon_go".equals(BuildConfig.FLAVOR)) {
            return new PokemonGroupFragment();
        }
        return BoardTaxiFragment.newInstance(CallTaxiContract.BROAD_TAXI, false);
    }

    /**
     * Posted by the board's history menu item.
     */
    public void onEventMainThread(HistoryOpenEvent event) {
        showScreen(new TaxiHistoryFragment(), TaxiHistoryFragment.FRAGMENT_TAG);
    }

    /**
     * A history row was tapped: a ride that is still going on opens its ride screen, a cancelled
     * or finished one opens the rating of its passengers.
     */
    public void onEventMainThread(RowClickEvent event) {
        Bundle args = new Bundle();
        args.putLong(CallTaxiContract.RIDE_ID, event.getRideId());
        // Only the active and waiting statuses open the ride screen; every other status, an
        // unknown one included, goes to the rating.
        if (event.getStatus() == CallTaxiContract.TAXI_STATUS_ACTIVE
                || event.getStatus() == CallTaxiContract.TAXI_STATUS_WEIT) {
            GroupTaxiFragment fragment = new GroupTaxiFragment();
            fragment.setArguments(args);
            showScreen(fragment, GroupTaxiFragment.FRAGMENT_TAG);
        } else {
            showScreen(RatingPassengersFragment.newInstance(args), RatingPassengersFragment.FRAGMENT_TAG);
        }
    }

    /**
     * "Repeat" on a history row: the ride was put into TaxiRideHolder, and the board refills its
     * form from there.
     */
    public void onEventMainThread(RecreateRideEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // Clears the whole back stack, so the new board becomes the root and Back no longer
        // returns to the history.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(R.id.fragments_content,
                        BoardTaxiFragment.newInstance(CallTaxiContract.RECREATE_TAXI, false), BOARD_TAG)
                .commitAllowingStateLoss();
        // The replace is not added to the back stack and so triggers no onBackStackChanged, which
        // is why the toolbar is hidden by hand here.
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * The toolbar is switched before the fragment is created, so the fragment can set its title
     * on it.
     */
    private void showScreen(Fragment fragment, String tag) {
        useOwnToolbar();
        // Each screen goes on the back stack under its own tag, so Back returns to the previous
        // screen and onBackStackChanged then sets the toolbar for it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_content, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private void useOwnToolbar() {
        // Rebinding is skipped while the toolbar is already visible; hiding only sets GONE, so the
        // first screen shown after a board binds the toolbar afresh.
        if (mToolbar.getVisibility() != View.VISIBLE) {
            mToolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void updateToolbar() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        // A board hides the toolbar, any other fragment shows it, and an empty container leaves it
        // as it is.
        if (current instanceof BaseTaxiFragment) {
            mToolbar.setVisibility(View.GONE);
        } else if (current != null) {
            useOwnToolbar();
        }
    }

    @Override
    public void onBackStackChanged() {
        updateToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
