/*
 * Lists the user's own events from the local database, first from whatever is already stored and
 * then again after fresh events are fetched from the network and saved. The fetched JSON array is
 * parsed with Gson and written to the database along with maps derived from it, and each finished
 * save reloads the list on the UI thread. Tapping a row passes that event to the shared event
 * proxy and opens the details screen for a result.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.core.BaseListFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.transport.api.GetEventsJSONRequest;
import org.brirelia.utils.GsonUtils;

public class EventsListFragment extends BaseListFragment {

	private EventsAdapter adapter;
	private List<Event> listEvents;

	public static BaseListFragment newInstance() {
		BaseListFragment fragment = new EventsListFragment();
		return fragment;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		showLoading(true);
		// The adapter is built on this same list, so updateList() refilling it in place is enough
		// before notifyDataSetChanged().
		listEvents = new ArrayList<Event>();
		updateList();
		loadEvents();
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		Intent previewMessage = new Intent(getActivity(),
				EventDetailsActivity.class);
		EventProxy eventProxy = (EventProxy) Model.instance().getProxy(
				"event.proxy");
		eventProxy.setOpenEvent(listEvents.get(position));
		getActivity().startActivityForResult(previewMessage,
				101);
	}

	private void loadEvents() {
		GetEventsJSONRequest request = new GetEventsJSONRequest(
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Type listType = new TypeToken<List<Event>>() {
						}.getType();
						List<Event> listEvents = GsonUtils.getGson().fromJson(
								response.toString(), listType);
						// Two separate save tasks run, so updateList() fires once per finished
						// save; the parsed list is local and reaches the screen only through the
						// database query.
						doSaveData(listEvents, Event.class);
						doSaveData(AllActivitiesListFragment.maps(listEvents), Map.class);
					}

				}, errorListener);
		requestQueue.add(request);
	}

	private void doSaveData(List<?> list, Class<?> dataClass) {
		SaveDataListTask task = new SaveDataListTask(getHelper(), list,
				dataClass) {
			@Override
			protected void onResult(Boolean result) {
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
		task.execute();
	}

	private void updateList() {
		listEvents.clear();
		try {
			listEvents.addAll(getHelper().getDao(Event.class).queryBuilder()
					.where().eq("is_my", true).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (adapter == null) {
			adapter = new EventsAdapter(getActivity(), listEvents);
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// With nothing stored yet, the spinner stays on until a save task finishes and hides it.
		if (listEvents.size() > 0) {
			showLoading(false);
		}
	}
}
