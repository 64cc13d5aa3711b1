/*
 * Lists the events of one type and lets the user pick one. newInstance stores the type key and the
 * choose-profile flag as arguments, onCreate reads them back, and onCreateView asks the event
 * proxy for that type's list. In choose-profile mode a tap hands the event back and finishes the
 * activity; otherwise it opens the event's details through the parent tab activity. An empty list
 * shows a per-type message instead, and each view creation sends an analytics screen hit.
 */
package org.brirelia.activities.event;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventListAdapter;
import org.brirelia.event.EventProxy;
import org.brirelia.event.EventType;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

public class EventFragment extends Fragment {

	public static final String KEY_EVENT_TYPE = "key.event.type";
	public static final String CHOOSE_PROFILE = "choose_profile";

	private boolean isChooseProfile;
	public static EventFragment newInstance( EventType type, boolean isChooseProfile) {
		EventFragment eventFragment = new EventFragment();
		Bundle bundle = new Bundle();
		// Only the type's int key is stored, so onCreateView maps it back through
		// EventType.getUserType.
		bundle.putInt(KEY_EVENT_TYPE, type.getKey());
		bundle.putBoolean(CHOOSE_PROFILE, isChooseProfile);
		eventFragment.setArguments(bundle);
		return eventFragment;
	}

	private int eventType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.e("onCreateView");
		// Inflated without a parent, so the root's layout_ attributes are not applied.
		final View view = inflater.inflate(R.layout.fragment_event_list, null);

		final EventProxy proxy = (EventProxy) Model.instance().getProxy(
				"event.proxy");
		// This local shadows the int field and turns the stored key back into an EventType.
		final EventType eventType = EventType.getUserType(this.eventType);
		L.d("eventType.getKey(): " + eventType.getKey());
		final List<Event> event = proxy.getEventListByType(eventType);

		ListView eventList = (ListView) view.findViewById(R.id.listViewPlannedList);


		if(event != null && !event.isEmpty()){
			// The adapter gets the hosting activity's parent as its context, so this fragment
			// assumes its activity is embedded in one.
			EventListAdapter eventListAdapter = new EventListAdapter(
					getActivity().getParent(), R.layout.item_list_events,
					event, true);
            eventList.setAdapter(eventListAdapter);
            eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // arg2 is the tapped row's position and indexes straight into event.
                @Override public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                	if(isChooseProfile){
                		EventProxy proxy = (EventProxy) Model.instance().getProxy(
               				 "event.proxy");
                		
                		// The chosen id is stored on the application observable first, then the
                		// observable's value is set to 1011.
                		getApp().getObservable().setEventId(event.get(arg2).getEventId());
    					getApp().getObservable().setValue(1011);

						// Runs off the UI thread; the (int) cast keeps only the low 32 bits of the
						// long event id.
						new AsyncTask<Void, Void, Void>(){
						@Override protected Void doInBackground(Void... params) {
	    					BaseApplication.poster.addPlannedEvent((int)event.get(arg2).getEventId());
	    					return null;
						}}.execute();
    					
    					// The activity finishes without waiting for the background task.
    					getActivity().finish();
                	} else {
                		Intent infoIntent = new Intent(EventFragment.this.getActivity(),InfoActivity.class);
						infoIntent.putExtra(EventConst.EVENT_ID, (int) event.get(arg2).getEventId());
						infoIntent.putExtra("event.title.info", event.get(arg2).getName());
						infoIntent.putExtra("event.location.info", event.get(arg2).getWhere());
						infoIntent.putExtra("event.address.info", event.get(arg2).getAddress());
						infoIntent.putExtra("event.image.info", event.get(arg2).getLogoSmallUrl());

						// Assumes the parent is a TabGroupActivity; any other parent fails the
						// cast.
						final TabGroupActivity parentActivity = (TabGroupActivity) EventFragment.this.getActivity().getParent();
						parentActivity.startChildActivity(HomeActivity.class.getName(), infoIntent);
                	}

                }
            });
		}else{
			// Only MY_EVENT shows the search button; recommended and friends hide it with
			// INVISIBLE, which keeps its space. Any other type leaves the default message and
			// button state.
			eventList.setVisibility(View.GONE);
    		TextView emptyMessage = (TextView) view.findViewById(R.id.eventEmptyMessage);
    		if(eventType.equals(EventType.MY_EVENT)){
    			view.findViewById(R.id.searchEvent).setVisibility(View.VISIBLE);
    			emptyMessage.setText(getString(R.string.empty_event_my));
    		} else if (eventType.equals(EventType.RECOMMENDED_EVENT)){
    			view.findViewById(R.id.searchEvent).setVisibility(View.INVISIBLE);
    			emptyMessage.setText(getString(R.string.empty_event_recommended));	
    		} else if (eventType.equals(EventType.FRIENDS_EVENT)){
    			view.findViewById(R.id.searchEvent).setVisibility(View.INVISIBLE);
    			emptyMessage.setText(getString(R.string.empty_event_friends));
    		} 
		}

		return view;
	}

    private BaseApplication getApp() {
        return (BaseApplication) getActivity().getApplicationContext();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, the type key falls back to 2 and the flag to false.
		eventType = getArguments() != null ? getArguments().getInt(
				KEY_EVENT_TYPE) : 2;
		isChooseProfile = getArguments() != null?getArguments().getBoolean( CHOOSE_PROFILE ):false;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String id = getResources().getString( R.string.ga_trackingId );
        // A new tracker is created on each view creation, using the tracking id from resources.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(id);

        t.setScreenName("EventFragment");
        t.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Fragment")
                .build());
    }

}
