/*
 * Shows the activity_useful layout under a titled action bar with an Up arrow; it keeps no state
 * and has no other logic.
 */
package org.brirelia.activities.useful;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.brirelia.R;

/**
 * Useful information for the club's members: a static text, like the club rules.
 */
public class UsefulActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.useful_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen and returns to whichever activity started it, rather than
            // opening a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
