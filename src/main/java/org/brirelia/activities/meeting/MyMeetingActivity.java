/*
 * Hosts the meeting list fragment and sends menu actions and meeting taps on from it. It also
 * watches the application observable so that a change missed while in the background triggers a
 * reload on return. onCreate adds the fragment only on a fresh start and registers as an observer;
 * onDestroy removes the observer. update and onResume share two flags: resumed tells whether the
 * screen is in the foreground, and listOutdated records a missed change until onResume consumes
 * it. Tapping a meeting opens MeetingDetailActivity with the request id as a string.
 */
package org.brirelia.activities.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.meeting.interfaces.OnSelectedListener;
import org.brirelia.taxi.dialog.DatePickerDialog;

/**
 * The meeting planner: MyMeetingListFragment with the tabs "from me", "to me" and "from QR". The
 * menu narrows the lists to one picked day or shows the whole planner window again. When meetings
 * change elsewhere (1009 on the app observable) while the planner is in the background, it loads
 * them again when it comes back; changes made in the planner itself are already shown.
 */
public class MyMeetingActivity extends AppCompatActivity implements OnSelectedListener, Observer {

    /**
     * True between onResume and onPause; update reads it to tell whether the list is on screen.
     */
    private boolean resumed;
    /**
     * Set by update only while in the background, and consumed once by onResume.
     */
    private boolean listOutdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_my_activity);
        setTitle(R.string.drawer_my_meeting);
        // On recreation the fragment manager restores the fragment under its tag, so adding
        // another here would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_content, new MyMeetingListFragment(), MyMeetingListFragment.TAG)
                    .commit();
        }
        // Paired with deleteObserver in onDestroy; the application outlives the activity, so
        // without the removal it would keep this activity referenced and notified.
        getApp().getObservable().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        getApp().getObservable().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (listOutdated) {
            // Cleared before the reload, so one missed change reloads exactly once.
            listOutdated = false;
            MyMeetingListFragment list = getListFragment();
            // Null when no fragment of that type sits under the tag; the flag is cleared anyway.
            if (list != null) {
                list.updateList();
            }
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    private BaseApplication getApp() {
        return (BaseApplication) getApplicationContext();
    }

    private MyMeetingListFragment getListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MyMeetingListFragment.TAG);
        // Returns null instead of throwing when the tag is missing or holds another fragment type.
        return fragment instanceof MyMeetingListFragment ? (MyMeetingListFragment) fragment : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meeting_my_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items need the list; when it is missing they fall through to the superclass.
        MyMeetingListFragment list = getListFragment();
        int id = item.getItemId();
        if (id == R.id.meeting_menu_pick_day && list != null) {
            DatePickerDialog dialog = new DatePickerDialog();
            // The picked day goes to the list (onDatePicked).
            dialog.setTargetFragment(list, 0);
            dialog.show(getSupportFragmentManager(), DatePickerDialog.TAG);
            return true;
        } else if (id == R.id.meeting_menu_all_days && list != null) {
            list.updateList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMeetingSelected(int requestID) {
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        // The detail screen gets the id as a string, not as an int.
        intent.putExtra(MeetingDetailActivity.EXTRA_REQUEST_ID, String.valueOf(requestID));
        startActivity(intent);
    }

    /**
     * Only sets the flag; the reload itself waits for onResume, so a planner in the background
     * never loads the list.
     */
    @Override
    public void update(Observable observable, Object data) {
        // A change made on this screen has already been shown and is still on its way to the
        // server, so only a planner in the background reloads (when it comes back).
        if (getApp().getObservable().getValue() == 1009 && !resumed) {
            listOutdated = true;
        }
    }
}
