/*
 * Opens the schedule screen by placing a new EventScheduleFragment, created without arguments,
 * into the fragment container of its layout.
 */
package org.brirelia.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.brirelia.R;
import org.brirelia.activities.BaseActivity;

public class EventScheduleActivity extends BaseActivity {

    public static final String EXTRA_EVENT_ID = "extra.event.id";
    public static final String EXTRA_SCHEDULE_IDS = "extra.schedule.ids";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_schedule);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EventScheduleFragment fragment= new EventScheduleFragment();
        // replace swaps out any fragment already in the container, including one the system
        // restored after recreation, for this fresh instance.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

    }
}
