/*
 * onCreate copies the sponsor name from the intent into the fragment's arguments and shows
 * SponsorDetailFragment as the whole content. The action bar gets an up arrow but no title here.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.brirelia.activities.event.fragment.SponsorDetailFragment;

/**
 * Shows one sponsor of the open event; the extra "SPONSOR_KEY" holds the sponsor's name.
 */
public class SponsorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Arguments are set only on a first start. The fragment manager keeps them when it
        // restores the fragment, so the intent is not read again.
        if (savedInstanceState == null) {
            SponsorDetailFragment fragment = new SponsorDetailFragment();
            Bundle arguments = new Bundle();
            // A missing extra is passed on as null; this activity does no check.
            arguments.putString(SponsorDetailFragment.SPONSOR_KEY,
                    getIntent().getStringExtra(SponsorDetailFragment.SPONSOR_KEY));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, SponsorDetailFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back and closes the detail screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
