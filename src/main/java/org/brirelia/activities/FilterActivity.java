/*
 * Screen that hosts a FilterFragment in the my-activities layout. Its action bar shows an up arrow
 * and a custom view, but no title, logo or home icon.
 */
package org.brirelia.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.FilterFragment;
import org.brirelia.core.BaseFragmentActivity;

public class FilterActivity extends BaseFragmentActivity {

  /**
   * Public extra keys and a request code for other classes to use; nothing in this class reads
   * them.
   */
  public static final String SEARCH_QUERY = "SEARCH_QUERY", SEARCH_FROM = "SEARCH_FROM", SEARCH_TO = "SEARCH_TO", SEARCH_CATEGORY_LIST = "SEARCH_CATEGORY_LIST", SEARCH_CITY_INDEX = "SEARCH_CITY_INDEX";

  public static final int REQUEST_CODE = 777;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);
        initActionBar();
        addFragment(FilterFragment.newInstance(), false);
    }

    @Override
    public void onFragmentInteraction(int fragmentId, Bundle args) {

    }
    private void initActionBar() {
        // getSupportActionBar returns null when the theme supplies no action bar, so the settings
        // are applied only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // The layout must contain an R.id.toolbar view that is a Toolbar, or this cast throws.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
