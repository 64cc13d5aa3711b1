/*
 * Shows one train trip built from a Checkin passed in the fragment arguments under "checkin": a
 * header with the train number, the stations, the departure and arrival times and the travel time,
 * and below it a list of people fetched for that train. initView converts the check-in, decides
 * from the departure time whether the trip is in the past, builds the header and then starts the
 * network request. The past-trip flag is shared by the header setup and the button's click
 * handler. Tapping a person with a positive id opens that profile.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.transport.PeoplesInTrainAdapter;
import org.brirelia.transport.TransportUtils;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.GetPeoplesForTrainJSONRequest;
import org.brirelia.transport.api.entities.People;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.GsonUtils;

/**
 * List screen whose header is the trip summary and whose rows come from PeoplesInTrainAdapter.
 */
public class TrainDetailsFragment extends BaseListFragment {
	/**
	 * The pattern ends in a comma, so a time reads like "08:15," ahead of the date shown beside
	 * it.
	 */
	private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm,");
	/**
	 * Set once in initView, before initHeader runs. It is true when the departure is already over,
	 * and then the header shows search styling and the button's click does nothing.
	 */
	private boolean isFromHistory;

	public TrainDetailsFragment() {
	}

	public static TrainDetailsFragment newInstance(Bundle args) {
		TrainDetailsFragment fragment = new TrainDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Get tracker.
		String id = getResources().getString(R.string.ga_trackingId);
		Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(id);

		// Set screen name.
		t.setScreenName("TrainDetailsFragment");

		// Send an open-screen event.
		t.send(new HitBuilders.EventBuilder()
				.setCategory("ui_action").setAction("open_screen")
				.setLabel("Train Details Fragment").build());
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setDivider(Color.GRAY);
		// When the "checkin" argument is missing, toTrip returns null and nothing is built, so the
		// header and the people list stay empty.
		final TripPlanTransport trip = toTrip((Checkin) getArguments()
				.getSerializable("checkin"));
		if (trip != null) {
			// The flag must be set before initHeader, which reads it both when styling the header
			// and inside the click listener.
			isFromHistory = isFromHistory(trip.getDepart_time());
			initHeader(trip);
			loadPeoples(trip);
		}
	}

	private void initHeader(final TripPlanTransport trip) {
		// init Header
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_train_details, null);
		setHeaderView(header);

		// Gives a title in the form "<number> <from> - <to>".
		String trainName = trip.getFull_number() + " "
				+ trip.getDepart_station() + " - " + trip.getArrive_station();
		setText(R.id.tvTrainNumber, trainName);

		// Trip times are held in seconds, so each one is multiplied by 1000L to get the
		// milliseconds Date expects. The long literal keeps the int value from overflowing.
		setText(R.id.tvTimeDepart, formatHour.format(
				new Date(trip.getDepart_time() * 1000L)).toUpperCase());
		setText(R.id.tvDateDepart, DateFormatUtil.getDdMmmYyyy()
				.format(new Date(trip.getDepart_time() * 1000L)).toUpperCase());

		setText(R.id.tvTimeArrive, formatHour.format(
				new Date(trip.getArrive_time() * 1000L)).toUpperCase());
		setText(R.id.tvDateArrive, DateFormatUtil.getDdMmmYyyy()
				.format(new Date(trip.getArrive_time() * 1000L)).toUpperCase());

		setText(R.id.tvTimeToRoad,
				TransportUtils.getTimeToRoad(trip.getDepart_time(),
						trip.getArrive_time()));

		// For a past trip the check-in box is hidden, a search icon is shown and the button text
		// changes. The listener below still skips the ticket search, so a tap does nothing.
		if (isFromHistory) {
			getView().findViewById(R.id.cbCheckIn).setVisibility(View.GONE);
			getView().findViewById(R.id.ivSearch).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.tvBtnText))
					.setText("SEARCH TICKET");
		}
		getView().findViewById(R.id.btnBuyTicket).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For an upcoming trip this opens the ticket search with the stations, the
						// departure in milliseconds and the train number. It is started from the
						// activity with request code 101, so the activity receives the result.
						if (!isFromHistory) {
							// buy ticket
							Intent intent = new Intent(getActivity(),
									TransportSearchResultsActivity.class);
							intent.putExtra("extra.from.place",
									trip.getDepart_station());
							intent.putExtra("extra.to.place",
									trip.getArrive_station());
							intent.putExtra("extra.start.date",
									trip.getDepart_time() * 1000L);
							intent.putExtra("train.number.date",
									trip.getFull_number());
							getActivity().startActivityForResult(intent, 101);
						}
					}
				});

		// init Peoples adapter
		List<People> peopleList = new ArrayList<People>();
		// Starts with an empty list so the screen has an adapter before the request returns. The
		// success listener then replaces this adapter.
		setAdapter(new PeoplesInTrainAdapter(getActivity(), peopleList));
	}

	/**
	 * The departure is in seconds and is scaled to milliseconds before the comparison. For
	 * example, a departure of 1,000 s becomes 1,000,000 ms, which is earlier than any current
	 * clock time, so it counts as history.
	 */
	private boolean isFromHistory(long departDate) {
		long currentTime = System.currentTimeMillis();
		return (departDate * 1000) < currentTime;
	}

	/**
	 * The callers (code 111) send the train check-in under "checkin"; the screen shows its
	 * passenger's stations and times.
	 */
	private static TripPlanTransport toTrip(Checkin checkin) {
		if (checkin == null) {
			return null;
		}
		TripPlanTransport trip = new TripPlanTransport();
		trip.setCheckin_id(checkin.getCheckinId());
		trip.setFull_number(checkin.getFullNumber());
		trip.setDepart_station(checkin.getDepartStationPassenger());
		trip.setArrive_station(checkin.getArriveStationPassenger());
		// The check-in times are cast to int to fit the setters of TripPlanTransport.
		trip.setDepart_time((int) checkin.getDepartTime());
		trip.setArrive_time((int) checkin.getArriveTime());
		return trip;
	}

	/**
	 * Parses the JSON array into People with Gson and installs a new adapter over that list rather
	 * than filling the first one, then hides the loading indicator.
	 */
	private Response.Listener<JSONArray> peoplesSuccessListener = new Response.Listener<JSONArray>() {

		@Override
		public void onResponse(JSONArray response) {
			Type type = new TypeToken<List<People>>() {
			}.getType();
			List<People> listCheckins = GsonUtils.getGson().fromJson(
					response.toString(), type);

			setAdapter(new PeoplesInTrainAdapter(getActivity(), listCheckins));

			showLoading(false);

		}
	};

	/**
	 * Shows the loading indicator and queues a request keyed by train number, departure and
	 * arrival. One of the two listeners hides the indicator again.
	 */
	private void loadPeoples(TripPlanTransport trip) {
		showLoading(true);
		GetPeoplesForTrainJSONRequest jsonRequest = new GetPeoplesForTrainJSONRequest(
				trip.getFull_number(), trip.getDepart_time(),
				trip.getArrive_time(), peoplesSuccessListener,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

						Throwable cause = error.getCause();
						// Only an error caused by a JSONException shows the "No peoples" message;
						// any other failure just hides the loading indicator and leaves the list
						// empty.
						if (cause instanceof JSONException) {
							showNoResults(true, "No peoples on this train");
						}
						showLoading(false);
					}
				});
		requestQueue.add(jsonRequest);
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		// Ids of zero or below open nothing. A positive id is passed to the profile screen as a
		// string.
		if (id > 0) {
			Intent i = new Intent(getActivity(), ProfileFragmentActivity.class);
			i.putExtra("key_profile_id", String.valueOf(id));
			startActivity(i);
		}
	}
}
