package org.brirelia.transport.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.transport.PeoplesExpandAdapter;
import org.brirelia.transport.api.SearchPeoplesJSONRequest;
import org.brirelia.transport.api.TripOfferRequestSONRequest;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.utils.GsonUtils;

/**
 * Fellow travellers on the days of the transport form (SearchPeoplesJSONRequest, which sends the
 * days only): the people who go and the people who left a ride offer, in PeoplesExpandAdapter's
 * groups. A tap on an offer asks for seats in it (TripOfferRequestSONRequest); its owner confirms
 * or rejects the request in TripOfferDetailsFragment.
 */
public class PeoplesSearchFragment extends BaseFragment {

    private static final String TAG = PeoplesSearchFragment.class.getSimpleName();

    private static final String ARG_FROM = "city_from";
    private static final String ARG_TO = "city_to";
    private static final String ARG_START = "start_date";
    private static final String ARG_END = "end_date";

    private ExpandableListView listView;

    public static PeoplesSearchFragment newInstance(String cityFrom, String cityTo, long startDate, long endDate) {
        PeoplesSearchFragment fragment = new PeoplesSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, cityFrom);
        args.putString(ARG_TO, cityTo);
        args.putLong(ARG_START, startDate);
        args.putLong(ARG_END, endDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_peoples_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ExpandableListView) getView().findViewById(R.id.peoplesSearchList);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Object item = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (item instanceof TripOffer) {
                    askSeats((TripOffer) item);
                    return true;
                }
                return false;
            }
        });
        search();
    }

    private void search() {
        Bundle args = getArguments();
        showLoading(true);
        requestQueue.add(new SearchPeoplesJSONRequest(args.getString(ARG_FROM), args.getString(ARG_TO),
                args.getLong(ARG_START), args.getLong(ARG_END), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                onFound(response);
            }
        }, getErrorListener()));
    }

    /**
     * The answer mixes people (with their check-in) and ride offers (with "trip_offer_id"); each
     * kind becomes one group, an empty kind no group.
     */
    private void onFound(JSONArray response) {
        showLoading(false);
        if (getView() == null) {
            return;
        }
        Gson gson = GsonUtils.getGson(false);
        List<Object> peoples = new ArrayList<Object>();
        List<Object> offers = new ArrayList<Object>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                if (item.has("trip_offer_id")) {
                    TripOffer offer = gson.fromJson(item.toString(), TripOffer.class);
                    if (offer.getOwner() != null) {
                        offers.add(offer);
                    }
                } else {
                    peoples.add(gson.fromJson(item.toString(), People.class));
                }
            } catch (JsonParseException e) {
                Log.e(TAG, "not read : " + e);
            }
        }
        List<List<Object>> groups = new ArrayList<List<Object>>();
        if (!peoples.isEmpty()) {
            groups.add(peoples);
        }
        if (!offers.isEmpty()) {
            groups.add(offers);
        }
        listView.setAdapter(new PeoplesExpandAdapter(getActivity(), groups));
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        showNoResults(groups.isEmpty(), getString(R.string.transport_peoples_none), getResources().getColor(R.color.text_secondary));
    }

    private void askSeats(final TripOffer offer) {
        final EditText seats = new EditText(getActivity());
        seats.setInputType(InputType.TYPE_CLASS_NUMBER);
        seats.setHint(R.string.seats);
        seats.setText("1");
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.transport_offer_join_title, offer.getOwner().getFirstName(),
                        offer.getCityFrom(), offer.getCityTo()))
                .setView(seats)
                .setPositiveButton(R.string.join, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int count;
                        try {
                            count = Integer.parseInt(seats.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        if (count <= 0 || (offer.getSeats() != null && count > offer.getSeats())) {
                            showMessage(R.string.transport_offer_join_seats_error);
                        } else {
                            join(offer, count);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void join(TripOffer offer, int seats) {
        showLoading(true);
        requestQueue.add(new TripOfferRequestSONRequest(offer.getId(), seats, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoading(false);
                showMessage(R.string.transport_offer_join_sent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                // The server says why in {"error": "..."}.
                String reason = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        reason = new JSONObject(new String(error.networkResponse.data)).optString("error", null);
                    } catch (JSONException e) {
                        Log.e(TAG, "no reason given : " + e);
                    }
                }
                if (reason == null || reason.isEmpty()) {
                    showMessage(R.string.transport_offer_join_failed);
                } else {
                    showMessage(reason);
                }
            }
        }));
    }
}
