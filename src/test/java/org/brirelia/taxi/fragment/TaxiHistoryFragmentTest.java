/*
 * Checks the taxi history and the rating of fellow passengers against the backend. After sign-in
 * the activity is created from saved state, HistoryOpenEvent shows the history, and the single
 * finished ride's row is tapped to open its passengers' rating. A thumb up is checked both on the
 * server, by fetching the ride with the user's token, and in the rebuilt row's count. A thumb down
 * is checked on the screen. Rows are found by the passenger's first name and fragments by tag, and
 * each helper fails with an assertion when nothing matches.
 */
package org.brirelia.taxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.json.JSONArray;
import org.json.JSONObject;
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
 * The taxi history and the rating of fellow passengers. The board's history menu item posts
 * HistoryOpenEvent to MainTaxiActivity, which shows the user's rides from the taxi server; a
 * finished ride's row opens the rating of its passengers, where a thumb up or down is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TaxiHistoryFragmentTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; the history, the votes and the check of the ride all go to
        // it.
        BackendServer.start();
    }

    @Test
    public void aFinishedRideOfTheHistoryOpensItsRatingAndThumbsCount() throws Exception {
        MainScreen.signIn();
        // The board's history menu item posts HistoryOpenEvent. The board itself is left out here:
        // the activity is created as Android recreates it, which adds no board.
        ActivityController<MainTaxiActivity> controller = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTaxiActivity.class)).setup(new Bundle());
        MainTaxiActivity activity = controller.get();
        EventBus.getDefault().post(new HistoryOpenEvent());
        AppStart.settle();

        ListView history = (ListView) fragment(activity, TaxiHistoryFragment.FRAGMENT_TAG).getView()
                .findViewById(R.id.my_taxi_history_list);
        // the fragment stores the rides on its own thread before it lists them
        for (int i = 0; i < 20 && history.getAdapter().getCount() == 0; i++) {
            AppStart.settle();
        }
        assertEquals(1, history.getAdapter().getCount());
        // getView with no recycled view builds a fresh row from the adapter's current data.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Maidan Nezalezhnosti, Kyiv", text(row, R.id.place_from));
        assertEquals("Zhuliany Airport, Kyiv", text(row, R.id.place_to));
        row.performClick();
        AppStart.settle();

        ListView passengers = (ListView) fragment(activity, RatingPassengersFragment.FRAGMENT_TAG).getView()
                .findViewById(R.id.passengers_listView);
        View maksym = row(passengers, "Maksym");
        // This passenger already has one thumb up before the test votes.
        assertEquals("1", text(maksym, R.id.good_count));
        maksym.findViewById(R.id.good_btn).performClick();
        AppStart.settle();

        // Ride 7002 is the finished ride; the server's passenger at index 1 must have rank_plus
        // raised from 1 to 2 by the click.
        JSONArray onServer = new JSONObject(get(CallTaxiApiContract.REQUEST_GET_GROUP_BY_ID_TAXI_URL + 7002))
                .getJSONArray("passengers");
        assertEquals(2, onServer.getJSONObject(1).getInt("rank_plus"));
        // The row is built again, so the count comes from the updated data and not from the view
        // clicked above.
        assertEquals("2", text(row(passengers, "Maksym"), R.id.good_count));

        // a thumb down adds to the count too
        row(passengers, "Iryna").findViewById(R.id.bad_btn).performClick();
        AppStart.settle();
        // The thumb down count reads 3 after one click, so it was 2 before.
        assertEquals("3", text(row(passengers, "Iryna"), R.id.bad_count));
        MainScreen.awaitSaves();
    }

    /**
     * Builds each row in turn and returns the first whose name starts with firstName; it is a
     * prefix match, so the first name that begins with it wins.
     */
    private static View row(ListView list, String firstName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if (text(candidate, R.id.passenger_name).startsWith(firstName)) {
                return candidate;
            }
        }
        throw new AssertionError("no row of " + firstName);
    }

    private static Fragment fragment(MainTaxiActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sends the signed-in user's token as USER-AUTH and returns the whole response body.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the body as one token; an empty body makes
            // next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
