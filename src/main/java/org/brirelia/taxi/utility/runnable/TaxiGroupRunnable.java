/*
 * Turns a JSON response of taxi ride groups into TaxiRide objects, puts the current user's own
 * rides first, and hands the list and view changes to the UI handler. Parsing and sorting happen
 * in run() on whatever thread calls it; only the adapter and view updates are posted through
 * uiHandler. The user id used for ordering is read once from UserPreferences and then cached in a
 * field.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.adapter.GroupTaxiAdapter;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.json.AllTaxiGroupDeserializer;
import org.brirelia.taxi.utility.AllGroupResponse;
import org.brirelia.taxi.utility.Utility;

public class TaxiGroupRunnable implements Runnable {

    private Context context;
    private JSONObject response;
    private Handler uiHandler;
    private ListView listView;
    private TextView groupCount;
    private LinearLayout header;
    private GroupTaxiAdapter groupTaxiAdapter;
    private ProgressBar progressBar;
    private String userId;
    // Rides owned by the current user come first
    private Comparator byOwner = new Comparator<TaxiRide>() {
        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            // Returns -1 only when lhs is the user's ride and rhs is not, 1 for the reverse, and 0
            // when both or neither are; e.g. owners (user, other) give -1, so the user's ride
            // moves up.
            return lhs.getOwnerOnRide().equals(getUserId()) &&
                    !rhs.getOwnerOnRide().equals(getUserId()) ? -1 :
                    !lhs.getOwnerOnRide().equals(getUserId()) &&
                            rhs.getOwnerOnRide().equals(getUserId()) ? 1 : 0;
        }
    };

    public TaxiGroupRunnable(Context context, JSONObject response, Handler uiHandler,
                             ListView listView, TextView groupCount, LinearLayout header,
                             GroupTaxiAdapter groupTaxiAdapter, ProgressBar progressBar) {
        this.context = context;
        this.response = response;
        this.uiHandler = uiHandler;
        this.listView = listView;
        this.groupCount = groupCount;
        this.header = header;
        this.groupTaxiAdapter = groupTaxiAdapter;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AllGroupResponse.class, new AllTaxiGroupDeserializer(context));
        Gson gson = gsonBuilder.create();
        AllGroupResponse group = gson.fromJson(response.toString(), AllGroupResponse.class);
        final Collection <TaxiRide> taxiRides = group.getTaxiRides();

        // With no rides nothing is posted, so the progress bar, header and count are left as they
        // were.
        if (taxiRides == null || taxiRides.size() == 0) return;

        // Collections.sort is stable, so the user's rides and the other rides each keep their
        // order from the response; the cast needs getTaxiRides to return a List.
        Collections.sort((List) taxiRides, byOwner);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing before addAll replaces the adapter contents instead of appending to
                    // them.
                    groupTaxiAdapter.clear();
                    groupTaxiAdapter.addAll(taxiRides);
                    progressBar.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    groupCount.setText(String.valueOf(taxiRides.size()));
                    // Runs after the adapter is filled so the list height is measured from the new
                    // rows.
                    Utility.setListViewHeightBasedOnChildren(listView, uiHandler);
                } catch (NullPointerException e) {
                    // A null view or adapter stops the remaining updates here and is only logged;
                    // the steps before it have already taken effect.
                    Log.e(TaxiGroupRunnable.class.getSimpleName(), e.toString());
                }
            }
        });
    }

    private String getUserId() {
        // Fetched on the first comparison and reused for every later one.
        if(userId == null) {
            userId = UserPreferences.getUserId();
        }
        return userId;
    }
}
