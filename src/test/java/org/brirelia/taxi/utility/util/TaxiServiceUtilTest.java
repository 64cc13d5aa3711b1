/*
 * Checks the taxi-service directory end to end. After sign-in, the database holds one service per
 * asset city. TaxiServiceUtil.getTaxiServicePhoneForCity answers a known city from the database
 * into the adapter. For an unknown city it sends a request whose answer goes to the listeners, and
 * the test saves that answer with saveTaxiServiceToDB. A later lookup of the same city is then
 * served from the database without a new request. A city with no services surfaces as a 404 error
 * response. The adapter and the two callback lists are reused across all three cases.
 */
package org.brirelia.taxi.utility.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.entity.TaxiService;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The taxi-service directory. The launcher fills it from the asset databases; a city they do
 * not know is asked of the taxi server (TaxiInCityRequest), whose answer is kept for the city.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiServiceUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void theDirectoryComesFromTheAssetsAndTheServer() throws Exception {
        // Sign-in starts the launcher work that fills the directory; settle lets it finish before
        // the database is read.
        MainScreen.signIn();
        AppStart.settle();
        // Opened once for the whole test and released at the end.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // one service for each of the five cities of the asset databases, with the city's phones
        List<TaxiService> all = db.getTaxiServiceDao().queryForAll();
        assertEquals(5, all.size());
        // Looks up the first service with city_id 1 and checks its name and phone list in order.
        TaxiService kyiv = db.getTaxiServiceDao().queryBuilder().where().eq("city_id", 1).queryForFirst();
        assertEquals("Optimal Taxi", kyiv.getTaxiServiceName());
        assertArrayEquals(new String[]{"+380442390000", "+380445001515", "+380677771515", "+380509001515"},
                kyiv.getTaxiServicePhoneNumber());

        // a known city is answered from the directory
        TaxiServicesListAdapter adapter = new TaxiServicesListAdapter(app, null, null);
        // Both listeners are null, so a known city has to be answered from the database with no
        // request.
        TaxiServiceUtil.getTaxiServicePhoneForCity("Kyiv", 0, app, null, null, adapter);
        assertEquals(1, adapter.getCount());

        // Berlin is not in the assets: the server's services of the city are kept under its name
        final List<JSONObject> answers = new ArrayList<>();
        final List<VolleyError> errors = new ArrayList<>();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answers.add(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errors.add(error);
            }
        };
        // Berlin is not in the database, so this call goes to the server; settle lets the request
        // complete.
        TaxiServiceUtil.getTaxiServicePhoneForCity("Berlin", 0, app, listener, errorListener, adapter);
        AppStart.settle();
        assertEquals(1, answers.size());
        // Gson maps the first element of the answer's "collection" array onto TaxiService.
        TaxiService berlin = new com.google.gson.Gson().fromJson(
                answers.get(0).getJSONArray("collection").getJSONObject(0).toString(), TaxiService.class);
        assertEquals("Spree Funk Taxi", berlin.getTaxiServiceName());
        List<TaxiService> found = new ArrayList<>();
        found.add(berlin);
        // Saved under the city name passed here, which is the key the next lookup for Berlin finds
        // it by.
        TaxiServiceUtil.saveTaxiServiceToDB(found, app, "Berlin");
        TaxiServiceUtil.getTaxiServicePhoneForCity("Berlin", 0, app, listener, errorListener, adapter);
        // Still one answer, so the second lookup for Berlin came from the database and sent no
        // request.
        assertEquals(1, answers.size());
        assertEquals("Spree Funk Taxi", adapter.getItem(0).getTaxiServiceName());

        // a city the taxi server has no services in
        TaxiServiceUtil.getTaxiServicePhoneForCity("Paris", 0, app, listener, errorListener, adapter);
        AppStart.settle();
        assertEquals(1, errors.size());
        // A non-null networkResponse means the server replied with a status, rather than the
        // request failing without a reply.
        assertNotNull(errors.get(0).networkResponse);
        assertEquals(404, errors.get(0).networkResponse.statusCode);
        OpenHelperManager.releaseHelper();
    }
}
