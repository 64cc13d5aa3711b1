/*
 * A trip-creation screen that runs as a child inside a TabGroupActivity and reports its start and
 * stop to Google Analytics. Its two handlers each build an Intent against the parent activity and
 * ask the parent to start it as a child. One opens the timetable search and the other opens an
 * event screen. Both handlers cast the parent to TabGroupActivity.
 */
package org.brirelia.activities.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.event.EventActivity;

public class CreateTripActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_trip_acvityty);
    }

    // start gs analytics section
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so analytics counts only the visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The View parameter is unused, but it gives the signature that layout onClick handlers need.
     */
    public void onTimetable(View view) {
        Intent previewMessage = new Intent(getParent(), SearchActivity.class);
        previewMessage.putExtra("key_profile_id", "-1");
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        // Both handlers pass this class's name as the child id, not the target activity's name.
        parentActivity.startChildActivity(CreateTripActivity.class.getName(), previewMessage);
    }

    public void openEvent(View view) {
        Intent previewMessage = new Intent(getParent(), EventActivity.class);
        previewMessage.putExtra("choose_profile", true);
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        parentActivity.startChildActivity(CreateTripActivity.class.getName(), previewMessage);
    }
}
