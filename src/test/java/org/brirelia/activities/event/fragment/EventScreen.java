/*
 * Builds and tears down the path to EventDetailsActivity that the event tests share. open signs in
 * (or takes a given main-screen Intent), builds MainActivity, taps the named event row and builds
 * the screen from the Intent that tap started. Both activity controllers are held so close can
 * destroy them after the pending saves. tap lays out the action grid and returns the Intent a cell
 * starts; it relies on open having emptied the started-activity queue.
 */
package org.brirelia.activities.event.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.concurrent.ThreadPoolExecutor;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.tabs.EventRows;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.utils.EventProxyUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * For the tests of the event screen: the way a signed-in user reaches it (Olena taps an
 * event in the main screen's list of her company's events), and its end.
 */
public final class EventScreen {

    /**
     * Both controllers are kept so close can run pause, stop and destroy on each, the event
     * screen's before the main screen's.
     */
    private final ActivityController<MainActivity> main;
    private final ActivityController<EventDetailsActivity> screen;

    private EventScreen(ActivityController<MainActivity> main, ActivityController<EventDetailsActivity> screen) {
        this.main = main;
        this.screen = screen;
    }

    /**
     * Signs in, opens the main screen and taps the event; the event screen binds the location
     * service, which Android creates for the binding (Robolectric leaves that to the test).
     */
    public static EventScreen open(String name) throws Exception {
        return open(name, MainScreen.signIn());
    }

    /** The same from the main screen another user's sign-in opens (MainScreen.signIn's Intent). */
    public static EventScreen open(String name, Intent mainIntent) throws Exception {
        // setup runs create, start and resume. The settle that follows lets the main screen's
        // event list load before EventRows.tap looks for the row.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        AppStart.settle();
        Intent intent = EventRows.tap(main.get(), name);
        // A wrong row or a different target fails here, before the event screen is built.
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The service's binder is registered with the shadow application under the service's
        // component, so bindService from the event screen connects to it. The service is then
        // created through its controller.
        ServiceController<SendUserLocationGeoService> service = Robolectric.buildService(SendUserLocationGeoService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SendUserLocationGeoService.class),
                service.get().onBind(null));
        service.create();
        ActivityController<EventDetailsActivity> screen = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup();
        AppStart.settle();
        // Clears the Intents started while opening, so the first next() or tap result belongs to
        // the action under test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return new EventScreen(main, screen);
    }

    public EventDetailsActivity activity() {
        return screen.get();
    }

    /**
     * Taps the cell of the action grid with that title, once the screen's stores on the pooled
     * threads (locations, poll answers) are in; returns the Intent the tap starts, if any.
     */
    public Intent tap(String title) throws Exception {
        // Waits at most 400 times 50 ms, about 20 s, for the cached pool to have no running or
        // queued task. Past that limit the tap goes ahead anyway.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorServiceUtil.getCachedThreadPoolService();
        for (int i = 0; i < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        RecyclerView grid = (RecyclerView) activity().findViewById(R.id.actionList);
        // The height is left UNSPECIFIED so every cell of the grid is laid out as a child and can
        // be searched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.actionItem);
            if (title.contentEquals(cell.getContentDescription())) {
                // The tap runs, queued work settles, and only then is the started Intent read. The
                // result is null when the tap starts nothing.
                cell.performClick();
                AppStart.settle();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** Waits for the stores the screens started, then closes the event screen and the main screen. */
    public void close() throws Exception {
        MainScreen.awaitSaves();
        // The event screen is destroyed before the main screen that opened it.
        screen.pause().stop().destroy();
        main.pause().stop().destroy();
        // a new process's screens look the event proxy up afresh
        EventProxyUtil.setEventProxy(null);
    }
}
