/*
 * Drives the signed-in main screen through the drawer to the transport form's tickets list, checks
 * the one ticket the backend returns, then opens it. BackendServer is started once for the class,
 * and MainScreen.awaitSaves runs after each test so pending writes finish before the next one
 * starts. Each navigation step is followed by AppStart.settle or an idle of the main looper.
 * Fragment transactions and network answers land asynchronously, so the lookups by fragment tag
 * would otherwise find nothing.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The user's tickets, from the transport form's "My tickets"; a ticket opens its order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyTicketsFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void listsTheBoughtTicketsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        row(main, "Transport").performClick();
        // Idling the main looper lets the drawer's fragment transaction commit, so the
        // transportMyTickets button exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.transportMyTickets).performClick();
        AppStart.settle();

        MyTicketsFragment tickets = (MyTicketsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MyTicketsFragment.class.getName());
        ListView list = (ListView) tickets.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // both answers are in (tickets and flight bookings): the spinner is gone
        assertEquals(View.GONE, tickets.getView().findViewById(R.id.progressBar).getVisibility());
        // getChildAt returns a laid-out row, which exists because setup() laid out the activity on
        // the tall screen set in @Config.
        View ticket = list.getChildAt(0);
        assertEquals("743K Kyiv - Lviv", text(ticket, R.id.tvTrainName));
        assertEquals("Olena Kovalenko", text(ticket, R.id.ownerName));
        assertEquals("612.40 UAH", text(ticket, R.id.costTicket));
        // The expected suffix is built from the seat string resource, so the check holds whatever
        // locale the resources resolve to.
        assertTrue(text(ticket, R.id.placeInfo).endsWith(" 5 " + main.getString(R.string.seat) + " 21"));

        // The item click passes the row, its position and its adapter id, as a real tap would, and
        // the list's listener then pushes TicketDetailsFragment for that ticket.
        list.performItemClick(ticket, 0, list.getItemIdAtPosition(0));
        AppStart.settle();
        TicketDetailsFragment order = (TicketDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TicketDetailsFragment.class.getName());
        assertEquals("743K Kyiv - Lviv", text(order.getView(), R.id.ticketDetailsTitle));
        assertTrue(text(order.getView(), R.id.ticketDetailsInfo).contains("612.40 UAH"));
    }

    /**
     * Reads the text of a TextView under the parent; a missing id or a view of another type fails
     * with an exception rather than an assertion message.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The laid-out drawer row with that title. */
    private static View row(MainActivity main, String title) {
        // Only rows the RecyclerView has laid out are searched, so a row scrolled off screen is
        // reported missing; contentEquals also matches styled text.
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
