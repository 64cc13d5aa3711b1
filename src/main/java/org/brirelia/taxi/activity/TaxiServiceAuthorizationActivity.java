/*
 * Hosts the sign-in fragment under a toolbar bound as the support action bar; the fragment is
 * added only on a fresh create and reports back by finishing the activity with a result code.
 */
package org.brirelia.taxi.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.brirelia.R;
import org.brirelia.taxi.uber_api.UberAuthorizationfragment;

/**
 * Links the user's account at a taxi service that orders through its own API (Uber). The hosted
 * fragment runs the sign-in and finishes this activity with UberApiContract.UBER_AUTHORIZATION_OK
 * or UBER_AUTHORIZATION_ERROR as the result code.
 */
public class TaxiServiceAuthorizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen brings its own toolbar, so the window must not add an action bar.
        setTheme(R.style.TaxiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_service_authorization);
        // The fragment sets its title on the support action bar in its onCreate, so the bar must
        // exist before the fragment is added.
        Toolbar toolbar = (Toolbar) findViewById(R.id.taxi_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A restored activity gets the fragment back from the fragment manager, so adding it again
        // would leave two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, new UberAuthorizationfragment(), UberAuthorizationfragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes at once without setting a result, so unless the fragment has already
            // set one, the caller receives RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
