/*
 * Shows a fixed screen; the only logic is formatting the version line and closing on the up
 * button.
 */
package org.brirelia.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import org.brirelia.BuildConfig;
import org.brirelia.R;

/**
 * About us: the app's name and version (from BuildConfig) above a short static text. Opened from
 * the drawer and, inside the legacy home tab, as a child of its tab group.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A theme without an action bar makes this null, in which case the title and up arrow are
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.about_us);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.tvAboutAppName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tvAboutVersion)).setText(
                getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to whatever opened it rather than to a
        // fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
