package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Calendar;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.SplashActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.transport.api.entities.TripOffer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * F6: Olena finds Taras's ride among tomorrow's fellow travellers and asks for seats in it; Taras
 * confirms the request in his offer's details, then takes the yes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PeoplesSearchFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void seatsAskedForAreConfirmedByTheDriver() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        row(main, "Transport").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.transportStartDate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.transportPeople).performClick();
        AppStart.settle();
        PeoplesSearchFragment search = (PeoplesSearchFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PeoplesSearchFragment.class.getName());
        ExpandableListView list = (ExpandableListView) search.getView().findViewById(R.id.peoplesSearchList);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // two seats in Taras's ride; asking again is refused by the server
        tapOffer(list, "Taras");
        ask("2");
        assertEquals(main.getString(R.string.transport_offer_join_sent), messageShown());
        tapOffer(list, "Taras");
        ask("1");
        assertEquals("You have already asked for seats in this ride", messageShown());

        // Taras opens his offer from his own offers and confirms
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens Olena's session started
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity his = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppStart.settle();
        row(his, "Transport").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        his.findViewById(R.id.transportOfferRide).performClick();
        AppStart.settle();
        ViewGroup mine = (ViewGroup) his.getSupportFragmentManager()
                .findFragmentByTag(TripOfferFragment.class.getName()).getView().findViewById(R.id.tripOfferMyList);
        assertEquals(1, mine.getChildCount());
        String departs = ((TextView) mine.getChildAt(0).findViewById(R.id.tvDepartDate)).getText().toString();
        mine.getChildAt(0).performClick();
        AppStart.settle();
        View details = his.getSupportFragmentManager()
                .findFragmentByTag(TripOfferDetailsFragment.class.getName()).getView();
        assertEquals(departs, ((TextView) details.findViewById(R.id.tvDepartDate)).getText().toString());
        ViewGroup requests = (ViewGroup) details.findViewById(R.id.layoutRequests);
        assertEquals(1, requests.getChildCount());
        assertEquals("Olena Kovalenko", ((TextView) requests.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("2 seats", ((TextView) requests.getChildAt(0).findViewById(R.id.tvSeats)).getText().toString());

        requests.getChildAt(0).findViewById(R.id.btnSendRequest).performClick();
        AppStart.settle();
        ViewGroup confirmed = (ViewGroup) details.findViewById(R.id.layoutConfirmed);
        assertEquals(1, confirmed.getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.tvRequests).getVisibility());
        assertEquals("Olena Kovalenko", ((TextView) confirmed.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // and takes the yes back
        confirmed.getChildAt(0).findViewById(R.id.btnSendRequest).performClick();
        AppStart.settle();
        assertEquals(View.GONE, confirmed.getVisibility());
    }

    /** Taps the ride offer of the driver with that first name. */
    private static void tapOffer(ExpandableListView list, String driver) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof TripOffer && driver.equals(((TripOffer) child).getOwner().getFirstName())) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    View row = list.getChildAt(flat - list.getFirstVisiblePosition());
                    assertTrue(list.performItemClick(row, flat, adapter.getChildId(g, c)));
                    return;
                }
            }
        }
        throw new AssertionError("no offer of " + driver);
    }

    /** Asks for that many seats in the dialog the tap opened. */
    private static void ask(String seats) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(seats);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    private static String messageShown() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The laid-out drawer row with that title. */
    private static View row(MainActivity main, String title) {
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
