/*
 * Checks under Robolectric that the event screen shows how many tickets the user bought and that
 * tapping that count replaces the content area with MyBoughtTicketsFragment, which lists each
 * ticket with its owner, price, place and a QR image. BackendServer starts once for the class,
 * before any test opens the screen. The EventScreen a test opens is closed after it. The test
 * settles pending work after the tap and again after laying out the list, so the fragment
 * transaction has run and the adapter's rows exist before they are asserted.
 */
package org.brirelia.activities.event.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventScreen;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The bought tickets: the event screen loads the user's tickets to the event
 * (AboutEventFragment.loadTickets, BoughtTicketJSONRequest) and shows their count; a tap on it
 * opens "my tickets" (MyBoughtTicketsFragment over the event screen), each ticket with its QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyBoughtTicketsFragmentTest {

    private EventScreen event;

    @BeforeClass
    public static void backend() {
        // Started once per class, before any EventScreen asks it for the event and its tickets.
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        event.close();
    }

    @Test
    public void theUsersTicketsShowWithTheirQrCodes() throws Exception {
        event = EventScreen.open("Kyiv Tech Summit 2027");
        EventDetailsActivity screen = event.activity();
        View myTickets = screen.findViewById(R.id.my_tickets_layout);
        assertEquals(View.VISIBLE, myTickets.getVisibility());
        // The counter shows how many tickets the backend returns for this event: two here, the
        // same as the adapter count checked below.
        assertEquals("2", ((TextView) myTickets.findViewById(R.id.boughtTicketCounter)).getText().toString());

        myTickets.performClick();
        // Runs the pending fragment transaction so that findFragmentById sees the newly shown
        // fragment.
        AppStart.settle();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        assertTrue("shown: " + shown, shown instanceof MyBoughtTicketsFragment);

        ListView list = (ListView) shown.getView().findViewById(R.id.myTicketsList);
        // A ListView creates its child rows only during layout, so the list is measured at 400 by
        // 1400, the size in the @Config qualifiers, and then laid out; without this getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        AppStart.settle();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Olena Kovalenko", ((TextView) first.findViewById(R.id.ownerName)).getText().toString());
        assertEquals("300 Uah", ((TextView) first.findViewById(R.id.costTicket)).getText().toString());
        assertEquals("Standard", ((TextView) first.findViewById(R.id.placeInfo)).getText().toString());
        // Reading the bitmap through a BitmapDrawable cast shows that the QR code was drawn into
        // an image, not just that the view exists.
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.QRCode)).getDrawable()).getBitmap());
    }
}
