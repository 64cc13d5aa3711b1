/*
 * Lists the shared taxi groups at the arrival station of the user's current check-in and lets the
 * user start a new group. The check-in is re-read from the database on every onResume. Without a
 * check-in, the activity returns to HomeActivity. With one, a background task fetches the groups
 * for the arrival station and replaces the list adapter. An empty result shows the warning view in
 * place of an empty list.
 */
package org.brirelia.activities.taxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.db.DatabaseManager;
import org.brirelia.taxi.TaxiGroup;
import org.brirelia.taxi.TaxiGroupsListAdapter;

public class SharedGroupsActivity extends BaseActivity {

    protected static final String TAG = SharedGroupsActivity.class.getSimpleName();

    private DatabaseManager mDatabaseManager;
    private TaxiGroupsListAdapter mListAdapter;
    private ListView mGroupsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_shared_groups);
        mGroupsList = (ListView) findViewById(R.id.lstTaxiGroups);
        mDatabaseManager = ((BaseApplication) this.getApplicationContext()).getDatabaseManager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is re-read on each resume, unlike HomeActivity, so a check-in removed elsewhere is
        // noticed when the user comes back to this screen.
        Checkin currentCheckin = mDatabaseManager.getCheckins().getCurrentCheckin();

        if (currentCheckin == null) {
            Intent mIntent = new Intent(this, HomeActivity.class);
            startActivity(mIntent);
            // finish() does not end this method, so the null check below is what stops the load
            // from running without a check-in.
            finish();
        }

        // The groups from the station the check-in arrives at.
        if (currentCheckin != null) {
            // A new load starts on every resume, so the list refreshes each time the screen
            // returns to the foreground.
            new LoadGroupsTask().execute(currentCheckin.getArriveStation());
        }
    }

    private class LoadGroupsTask extends AsyncTask<String, Void, ArrayList<TaxiGroup>> {

        @Override
        protected ArrayList<TaxiGroup> doInBackground(String... params) {
            return BaseApplication.poster.getAllTaxiOrders(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<TaxiGroup> taxiGroups) {
            // The warning is shown only when the station has no groups; the adapter is still set,
            // so an empty list replaces any earlier one.
            if (taxiGroups.size() > 0) {
                findViewById(R.id.viewWarning).setVisibility(View.GONE);
            } else {
                findViewById(R.id.viewWarning).setVisibility(View.VISIBLE);
            }

            // A new adapter is built on each load, replacing the earlier one instead of updating
            // it.
            mListAdapter = new TaxiGroupsListAdapter(SharedGroupsActivity.this, R.layout.item_list_taxi_groups, taxiGroups);
            mGroupsList.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking Analytical
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Tracking Analytical
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);

    }

    public void onMakeGroup(View v) {
        Intent mIntent = new Intent(this, CreateGroupActivity.class);
        // As in HomeActivity, the cast assumes a TabGroupActivity parent, and the new screen opens
        // as its child within the tab.
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        parentActivity.startChildActivity(CreateGroupActivity.class.getName(), mIntent);
    }

}
