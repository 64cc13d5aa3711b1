/*
 * Hosts the speech details screen: it builds the toolbar, then places an
 * EventDetailsScheduleFragment built from three long extras into the fragment container. The
 * fragment reaches back into this activity for the favorite star view, so that view lives in the
 * activity layout rather than the fragment's. Up navigation finishes the activity.
 */
package org.brirelia.schedule;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import org.brirelia.R;
import org.brirelia.core.OnFragmentInteractionListener;

public class EventDetailsScheduleActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * The launching intent must use these keys; any missing extra reads as 0.
     */
    public static final String EXTRA_EVENT_ID = "extra.event.id";
    public static final String EXTRA_DAY_ID = "extra.day.id";
    public static final String EXTRA_ID = "extra.id";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_schedule);
        initToolbar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The three ids are forwarded in order as event, day and session id.
        EventDetailsScheduleFragment fragment = EventDetailsScheduleFragment.
                newInstance(getIntent().getLongExtra(EXTRA_EVENT_ID, 0),
                        getIntent().getLongExtra(EXTRA_DAY_ID, 0),
                        getIntent().getLongExtra(EXTRA_ID, 0));
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Both listener callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onFragmentInteraction(int fragmentId, Bundle arguments) {

    }

    @Override
    public void showLoading(boolean isShow) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, and the item is still passed on to the superclass.
            case android.R.id.home:
                backStack();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looked up anew on each call from the activity layout; the details fragment attaches its
     * click listener and star image to it.
     */
    public ImageView getFavoriteImageView() {
        return (ImageView) findViewById(R.id.favoriteImageView);
    }

    public void backStack() {
        finish();
    }

    /**
     * Each step depends on the one before: the action bar exists only after setSupportActionBar,
     * and both it and the toolbar are null-checked. The back arrow is tinted white with SRC_ATOP,
     * so its shape stays while its color is replaced.
     */
    @SuppressWarnings("ResourceType")
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityToolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle("Speech details");
                Resources res = getResources();
                Drawable upArrow = res.getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                if (upArrow != null) {
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

}
