package org.brirelia.useractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.tickets.db.TicketDao;
import org.brirelia.tickets.db.TicketVO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The countdowns of the activity list: a train ticket reserved but not yet paid counts down the
 * half hour its payment stays open, second by second, and stops when the list closes. (The list
 * with tickets is the screen's filter mode, its Intent without extra.filter.type; the app's
 * present callers open it only to choose a train.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class UserActivityScreenTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void anUnpaidTicketCountsDownItsHalfHour() throws Exception {
        MainScreen.signIn();
        // reserved ten minutes ago, as the ticket owners' screen keeps a reservation
        TicketVO ticket = new TicketVO();
        ticket.setOrderId(7001);
        ticket.setTrainNumber("743K");
        ticket.setDepartStation("Kyiv");
        ticket.setArriveStation("Lviv");
        ticket.setDepartTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3));
        ticket.setArriveTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3) + TimeUnit.HOURS.toMillis(5));
        ticket.setTransactionStartTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
        new TicketDao().saveTicketSafe(ticket);

        ActivityController<UserActivityScreen> controller = Robolectric.buildActivity(UserActivityScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivityScreen.class)).setup();
        AppStart.settle();
        ListView list = (ListView) controller.get().findViewById(R.id.listViewActivities);
        // the ticket's row, among her train check-ins
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.tvTrainNumber);
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvTrainName);
            if (number != null && "743K".contentEquals(number.getText()) && name.getText().toString().matches("\\d+:\\d\\d")) {
                row = list.getChildAt(i);
            }
        }
        TextView countdown = (TextView) row.findViewById(R.id.tvTrainName);
        int left = seconds(countdown.getText().toString());
        assertTrue(left > 19 * 60 && left < 20 * 60);

        // a second at a time: each tick is posted a second after the last one ran, so a longer
        // jump of the looper's clock lets only the first of its ticks run; the window holds every
        // row, so the list lays them out once and binds none again from the wall clock
        for (int second = 1; second <= 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left - second, seconds(countdown.getText().toString()));
        }

        controller.pause().stop().destroy();
        assertEquals("", countdown.getText().toString());
    }

    /** "m:ss" in seconds. */
    private static int seconds(String text) {
        String[] parts = text.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
