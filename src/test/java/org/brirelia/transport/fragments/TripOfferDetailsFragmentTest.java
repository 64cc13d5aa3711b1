/*
 * Signs in as the ride's owner, goes from the splash screen to the main screen and the offer-ride
 * form, opens the one offer listed there and handles the pending seat request on its details
 * screen. The expected depart date and arrive hour are computed from today in the Kyiv zone and
 * formatted with the default zone and locale, so they follow the clock the test runs with. The
 * request row's button confirms the request and moves the person into the confirmed list. The same
 * button on the confirmed row then takes the confirmation back.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.SplashActivity;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * Taras opens his ride offer (the seed's Kyiv – Lviv, tomorrow 09:00 Kyiv time) from his own
 * offers, confirms Olena's request for two seats and takes the yes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TripOfferDetailsFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void ownerConfirmsAndRejectsTheSeatsAsked() throws Exception {
        // The sign-in for this account is stored before the splash runs; the splash then starts
        // its next activity, which is read below.
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        // Robolectric records the splash's start of the next screen instead of running it, so that
        // intent is taken from the application shadow and used to build MainActivity.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppStart.settle();
        row(main, "Transport").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.transportOfferRide).performClick();
        AppStart.settle();
        // The offers are read from the TripOfferFragment that transportOfferRide pushed, looked up
        // by its class-name tag.
        ViewGroup mine = (ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag(TripOfferFragment.class.getName()).getView().findViewById(R.id.tripOfferMyList);
        assertEquals(1, mine.getChildCount());
        // Tapping the only offer pushes TripOfferDetailsFragment, which is found below by its tag.
        mine.getChildAt(0).performClick();
        AppStart.settle();

        View details = main.getSupportFragmentManager()
                .findFragmentByTag(TripOfferDetailsFragment.class.getName()).getView();
        ZoneId kyiv = ZoneId.of("Europe/Kyiv");
        // Tomorrow at 09:00 on the Kyiv wall clock, turned into an instant; formatting it in the
        // default zone gives the date the screen is expected to show.
        Date departs = Date.from(LocalDate.now(kyiv).plusDays(1).atTime(9, 0).atZone(kyiv).toInstant());
        // The arrival check adds 7 × 3600 × 1000 = 25,200,000 ms to the same instant before
        // formatting the hour; the long literal keeps the product from overflowing int.
        assertEquals(new SimpleDateFormat("dd MMM").format(departs),
                ((TextView) details.findViewById(R.id.tvDepartDate)).getText().toString());
        // the seed's ride takes 7 hours: it arrives at 16:00 Kyiv time
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(departs.getTime() + 7 * 3600 * 1000L)),
                ((TextView) details.findViewById(R.id.tvArriveHour)).getText().toString());
        ViewGroup requests = (ViewGroup) details.findViewById(R.id.layoutRequests);
        assertEquals(1, requests.getChildCount());
        assertEquals("Olena Kovalenko", ((TextView) requests.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("2 seats", ((TextView) requests.getChildAt(0).findViewById(R.id.tvSeats)).getText().toString());

        // The request row's btnSendRequest confirms the seats. After the settle the row appears in
        // layoutConfirmed and the tvRequests heading is hidden, because no request is left.
        requests.getChildAt(0).findViewById(R.id.btnSendRequest).performClick();
        AppStart.settle();
        ViewGroup confirmed = (ViewGroup) details.findViewById(R.id.layoutConfirmed);
        assertEquals(1, confirmed.getChildCount());
        assertEquals("Olena Kovalenko", ((TextView) confirmed.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.tvRequests).getVisibility());

        // The confirmed row uses the same btnSendRequest id to take the confirmation back; with
        // the only confirmation gone, the whole confirmed layout is hidden.
        confirmed.getChildAt(0).findViewById(R.id.btnSendRequest).performClick();
        AppStart.settle();
        assertEquals(View.GONE, confirmed.getVisibility());
    }

    /** The laid-out drawer row with that title. */
    private static View row(MainActivity main, String title) {
        // Matches the title against the laid-out drawer rows only; a missing row fails with an
        // AssertionError rather than null.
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
