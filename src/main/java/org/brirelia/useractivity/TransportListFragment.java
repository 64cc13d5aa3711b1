/*
 * Lists the user's train check-ins, each enriched with a matching purchased ticket when one
 * exists. initView first shows what is already in the local database, then requests check-ins and
 * tickets in parallel. Each response is saved to the database in a background task, and then
 * updateList re-reads both tables on the UI thread, re-pairs tickets with check-ins and refreshes
 * the adapter. The lists and the adapter are shared state that each refresh mutates in place.
 */
package org.brirelia.useractivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.brirelia.core.BaseListFragment;
import org.brirelia.transport.api.GetCheckinsJSONRequest;
import org.brirelia.transport.api.GetMyTicketsJSONRequest;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.utils.GsonUtils;

public class TransportListFragment extends BaseListFragment {
	private List<Checkin> checkInList;
	private TransportAdapter adapter;
	/**
	 * Lower cutoff, in milliseconds, below which a check-in's arrival time is treated as invalid.
	 */
	public static final long TESTDATE2000 = 946684800000L;

	private List<TrainTicket> ticketsList;

	public static BaseListFragment newInstance() {
		return new TransportListFragment();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		// Loading stays visible until there are cached check-ins or the check-in save finishes.
		showLoading(true);

		// Both lists must exist before updateList, which clears them and never creates them.
		checkInList = new ArrayList<Checkin>();
		ticketsList = new ArrayList<TrainTicket>();
		updateList();

		loadTrains();
		loadTickets();
	}

	private void loadTrains() {
		GetCheckinsJSONRequest jsonRequest = new GetCheckinsJSONRequest(successListener, errorListener);
		requestQueue.add(jsonRequest);
	}

	private Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {

		@Override
		public void onResponse(JSONArray response) {
			Type type = new TypeToken<List<Checkin>>() {
			}.getType();
			List<Checkin> list = GsonUtils.getGson().fromJson(response.toString(), type);
			deleteUncorrectCecheckins(list);
		}
	};

	/**
	 * Keeps only check-ins whose arrival lies between the TESTDATE2000 cutoff and one year from
	 * now. Arrival seconds are scaled to milliseconds for the test. The kept items are then saved.
	 */
	private void deleteUncorrectCecheckins(List<Checkin> list) {
		List<Checkin> suitableItems = new ArrayList<Checkin>();
		for (Checkin item : list) {
			long lastDate = item.getArriveTime() * 1000L;
			// Now plus 365 days in milliseconds, recomputed for each item.
			long currentDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
			if (lastDate < currentDate && lastDate > TESTDATE2000) {
				suitableItems.add(item);
			}
		}
		doSaveData(suitableItems);
	}

	private void doSaveData(List<Checkin> listEvents) {
		SaveDataListTask saveDataListTask = new SaveDataListTask(getHelper(), listEvents, Checkin.class) {
			@Override
			protected void onResult(Boolean result) {

				// The task reports from a background thread, and the fragment may already be
				// detached. UI work is posted to the activity only if the fragment is still
				// attached.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateList();
							showLoading(false);
						}
					});
				}

			}
		};
		saveDataListTask.execute();
	}

	/**
	 * Clears and reloads both lists from the database, with check-ins sorted by passenger
	 * departure, newest first. A failed query leaves that list empty, since it was already
	 * cleared.
	 */
	private void updateList() {
		try {
			checkInList.clear();
			checkInList.addAll(getHelper().getDao(Checkin.class).queryBuilder().orderBy("depart_time_passenger", false)
					.query());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			ticketsList.clear();
			ticketsList.addAll(getHelper().getDao(TrainTicket.class).queryForAll());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		tryMergeLists();

		// The adapter is created once over checkInList. Later refreshes change that same list and
		// only notify the adapter.
		if (adapter == null) {
			adapter = new TransportAdapter(getActivity(), checkInList);
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// An empty result keeps the loading indicator visible.
		if (checkInList.size() > 0) {
			showLoading(false);
		}
	}

	private void loadTickets() {
		GetMyTicketsJSONRequest jsonRequest = new GetMyTicketsJSONRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.e(getTag(), "response : " + response);
				Type type = new TypeToken<List<TrainTicket>>() {
				}.getType();
				// The field briefly points at the parsed list. After the save, updateList clears
				// it and reloads it from the database.
				ticketsList = GsonUtils.getGson().fromJson(response.toString(), type);
				doSaveTickets(ticketsList);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		requestQueue.add(jsonRequest);
	}

	/**
	 * Pairs each check-in with the tickets that share its train number and exact departure and
	 * arrival. Ticket times are in milliseconds and check-in times in seconds, so a check-in
	 * departing at 1,500,000,000 s matches a ticket at 1,500,000,000,000 ms. If several tickets
	 * match, the last one checked wins.
	 */
	private void tryMergeLists() {
		int sizeTickets = 0;
		if (ticketsList != null) {
			sizeTickets = ticketsList.size();
		}

		int sizeCheckins = 0;
		if (checkInList != null) {
			sizeCheckins = checkInList.size();
		}

		for (int i = 0; i < sizeCheckins; i++) {
			Checkin checkin = checkInList.get(i);
			for (int j = 0; j < sizeTickets; j++) {
				TrainTicket trainTicket = ticketsList.get(j);
				if (trainTicket.getDepartTime() == 1000L * checkin.getDepartTime()
						&& trainTicket.getArriveTime() == 1000L * checkin.getArriveTime()
						&& trainTicket.getTrainNumer().equals(checkin.getFullNumber())) {
					Log.e(getTag(), "found trainTicket : " + trainTicket);
					checkin.setTrainTicket(trainTicket);
				}
			}
		}
	}

	private void doSaveTickets(List<TrainTicket> listTrainTickets) {
		SaveDataListTask saveDataListTask = new SaveDataListTask(getHelper(), listTrainTickets, TrainTicket.class) {
			@Override
			protected void onResult(Boolean result) {

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateList();
						}
					});
				}

			}
		};
		saveDataListTask.execute();
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		super.onItemClick(view, position, id);
		// The position indexes checkInList directly. The check-in is sent under "checkin" with
		// code 111, which is the key TrainDetailsFragment reads from its arguments.
		Checkin checkin = checkInList.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("checkin", checkin);
		mListener.onFragmentInteraction(111, bundle);
	}

}
