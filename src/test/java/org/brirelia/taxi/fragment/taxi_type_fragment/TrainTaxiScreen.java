package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.event.fragment.tab.EventTripPlanFragment;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the tests of the train taxis, which the app opens only from an event's trip plan: Olena puts
 * her train (743K, Kyiv - Lviv) into the trip plan of Kyiv Tech Summit 2027, taps it to show its
 * taxis and taps the empty taxi before or after it, which starts TripPlanActivity with the taxi.
 */
final class TrainTaxiScreen {

    EventScreen event;
    final TripPlanAdapter plan;
    final TripPlanTransport train;
    /** The taxi row of the trip plan, and the Intent its tap started for a result. */
    final int row;
    final Intent intent;
    final TripPlanActivity activity;

    private TrainTaxiScreen(EventScreen event, TripPlanAdapter plan, TripPlanTransport train, int row,
                            Intent intent, TripPlanActivity activity) {
        this.event = event;
        this.plan = plan;
        this.train = train;
        this.row = row;
        this.intent = intent;
        this.activity = activity;
    }

    static TrainTaxiScreen open(boolean before) throws Exception {
        EventScreen event = EventScreen.open("Kyiv Tech Summit 2027");
        EventDetailsActivity screen = event.activity();
        TripPlanView view = (TripPlanView) tripPlanOf(screen.getSupportFragmentManager().getFragments())
                .getView().findViewById(R.id.tripPlanView);
        TripPlanAdapter plan = (TripPlanAdapter) view.getAdapter();

        // the empty train row before the event asks TripPlanActivity for one of her trains
        int row = trainRow(plan);
        Intent pick = tap(screen, plan.getView(row, null, view));
        TripPlanActivity picker = Robolectric.buildActivity(TripPlanActivity.class, pick).setup().get();
        AppStart.settle();
        ((ListView) picker.findViewById(R.id.tripPlanCheckinList)).performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStart.settle();
        TripPlanTransport train = (TripPlanTransport) plan.getItem(row);
        assertTrue(train.getCheckin_id() > 0);
        assertEquals("Kyiv", train.getFrom());

        // tapped, the train's row shows its taxis: the one before it above, the one after below
        touch(view, row);
        int taxiRow = before ? row : row + 2;
        assertTrue(plan.getItem(taxiRow) instanceof TripPlanTaxi);
        Intent taxi = tap(screen, plan.getView(taxiRow, null, view));
        TripPlanActivity activity = Robolectric.buildActivity(TripPlanActivity.class, taxi).setup().get();
        AppStart.settle();
        AppStart.settle();
        return new TrainTaxiScreen(event, plan, train, taxiRow, taxi, activity);
    }

    /** The event screen opened again, as she taps the event once more; returns her train of its trip plan. */
    TripPlanTransport reopened() throws Exception {
        event.close();
        // the screens the taxi started are not followed here
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        event = EventScreen.open("Kyiv Tech Summit 2027");
        TripPlanAdapter plan = (TripPlanAdapter) ((TripPlanView) tripPlanOf(event.activity().getSupportFragmentManager()
                .getFragments()).getView().findViewById(R.id.tripPlanView)).getAdapter();
        return (TripPlanTransport) plan.getItem(trainRow(plan));
    }

    /** The first train row (the one before the event) of the trip plan. */
    private static int trainRow(TripPlanAdapter plan) {
        int row = 0;
        while (!(plan.getItem(row) instanceof TripPlanTransport)) {
            row++;
        }
        return row;
    }

    <T extends Fragment> T board(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_content));
    }

    /** Hands the taxi screen's answer to the trip plan; returns the trip plan's taxi row. */
    TripPlanTaxi answer() throws Exception {
        shadowOf(event.activity()).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        AppStart.settle();
        return (TripPlanTaxi) plan.getItem(row);
    }

    /**
     * Taps the row's button; returns the screen it starts for a result, which the test builds: it
     * leaves the started list, or AppStart.settle would take it for the next screen and not wait.
     */
    static Intent tap(Activity activity, View row) {
        row.findViewById(R.id.tripPlanButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return started;
    }

    /** A tap on the row of the trip plan, laid out. */
    static void touch(TripPlanView view, int row) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        View child = view.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, (child.getTop() + child.getBottom()) / 2f, 0));
    }

    static EventTripPlanFragment tripPlanOf(List<Fragment> fragments) {
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof EventTripPlanFragment) {
                return (EventTripPlanFragment) fragment;
            }
            EventTripPlanFragment inner = fragment != null ? tripPlanOf(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
