/*
 * Shows the stored hotel history as a list: a database task loads the items, and the fragment
 * copies them into its own list and builds or refreshes a HotelsAdapter on the main thread.
 * Opening the view sends an analytics screen event. A tap on a booked item is forwarded to the
 * host listener with its history id, while an item without a booking opens the hotel's details
 * screen.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseListFragment;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.model.local.HotelHistoryItem;

public class HotelsListFragment extends BaseListFragment {

    private HotelsAdapter adapter;
    private List<HotelHistoryItem> listHotels;

    public static BaseListFragment newInstance() {
	BaseListFragment fragment = new HotelsListFragment();
	return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
	super.initView(savedInstanceState);
	showLoading(true);
	listHotels = new ArrayList<HotelHistoryItem>();
	loadHotelsHistory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	String id = getResources().getString(R.string.ga_trackingId);
	Tracker tracker = GoogleAnalytics.getInstance(getActivity())
		.newTracker(id);
	tracker.setScreenName("HotelsListFragment");
	tracker.send(new HitBuilders.EventBuilder()
		.setCategory("ui_action")
		.setAction("open_screen")
		.setLabel("Hotels List Fragment")
		.build());
    }

    @Override
    public void onItemClick(View view, int position, long id) {

	HotelHistoryItem hotelHistoryItem = listHotels.get(position);
	// A booking response id of -1 marks an item with no booking; any other value goes to the host
	// with code 125 and the row id, which HotelsAdapter takes from the item's id.
	if (hotelHistoryItem.getBookingResponseId().intValue() != -1) {
	    Bundle args = new Bundle();
	    args.putInt("hotelHistoryId", (int) id);
	    mListener.onFragmentInteraction(
		    125,
		    args);
	} else {
	    Intent intent = new Intent(this.getActivity(),
		    HotelDetailsActivity.class);
	    intent.putExtra("hotelId",
		    hotelHistoryItem.getHotelId().longValue());
	    intent.putExtra("name",
		    hotelHistoryItem.getHotelName());
	    intent.putExtra("hotelRating",
		    hotelHistoryItem.getStars());
	    startActivity(intent);
	}
    }

    private void loadHotelsHistory() {
	LoadHotelsHistoryDBTask task = new LoadHotelsHistoryDBTask(
		getHelper()) {
	    @Override
	    protected void onResult(List<HotelHistoryItem> result) {
		updateList(result);
	    }
	};
	task.execute();
    }

    private void updateList(List<HotelHistoryItem> listHotels) {
	this.listHotels.clear();
	this.listHotels.addAll(listHotels);
	showLoading(false);
	// Adapter creation and notifyDataSetChanged() are posted to the main looper so they run on the
	// UI thread whichever thread delivers onResult.
	new Handler(Looper.getMainLooper()).post(new Runnable() {

	    @Override
	    public void run() {
		if (adapter == null) {
		    // The adapter holds the fragment's list itself, so later clear() and addAll() calls
		    // change its data directly.
		    adapter = new HotelsAdapter(getActivity(), HotelsListFragment.this.listHotels);
		    setAdapter(adapter);
		} else {
		    adapter.notifyDataSetChanged();
		}
	    }
	});

    }

}
