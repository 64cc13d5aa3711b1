/*
 * onCreate sets up the action bar and, on a first start only, puts an EventSpeakersFragment in as
 * the whole content view; the fragment does the rest.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.activities.event.search.map.tabs.EventSpeakersFragment;

/**
 * Shows the speakers of the open event (EventProxy) in an EventSpeakersFragment.
 */
public class SpeakerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.event_action_title_speakers);
        }
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The tag lets the fragment be found again with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EventSpeakersFragment(), EventSpeakersFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed to onBackPressed, which, with nothing on the back stack, closes the
        // activity and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
