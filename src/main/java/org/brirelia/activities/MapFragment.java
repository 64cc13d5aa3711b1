/*
 * Shows events on a map with a pin per event, and a swipeable strip of cards for upcoming events
 * below it. onViewCreated creates the marker table and calls init. When a map reference is held,
 * init finds the nested map fragment, sets up the info-window, search and pager listeners, and
 * then calls loadEvent. Its result reaches initEvents on the UI thread. initEvents adds pins,
 * records each pin's id against its event in markers, stores the list in EventProxy and fits the
 * camera. Event taps go to the host activity if it implements OpenEventListener, and search taps
 * open EventActivity through the parent TabGroupActivity.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.brirelia.R;
import org.brirelia.activities.event.EventActivity;
import org.brirelia.activities.event.LoadEventByCor;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OpenEventListener;
import org.brirelia.activities.event.search.map.MapZoomLevelUtil;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

@Deprecated
public class MapFragment extends Fragment {

    /**
     * Maps a marker id from Marker.getId to the event it stands for. initEvents fills it and the
     * info-window listener reads it, so it must exist before any marker is added.
     */
    private Map<String, Event> markers;
    /**
     * init checks this field before it sets anything up. The map that gets markers in initEvents
     * is the one handed to that method's getMapAsync callback.
     */
    private GoogleMap googleMap;

    /**
     * No arguments Bundle is set, so the fragment carries no construction state into a recreation.
     */
    public static MapFragment newInstance() {
        MapFragment mf = new MapFragment();
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.map_framgent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated on each view creation, so ids from pins of an earlier view no longer resolve
        // to events.
        markers = new HashMap<>();
        // init calls getView(), which returns the view from onCreateView once onViewCreated runs.
        init();
    }

    public void init() {

        // Looked up through getFragmentManager, not the child manager. If no such fragment is
        // found, init returns and no listener or load is set up.
        SupportMapFragment googleMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragmentMapHome);
        if(googleMapFragment == null){
            return;
        }
        googleMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
            } 
        });

        // All the wiring below, including the call to loadEvent, runs only when the field holds a
        // map.
        if (googleMap != null) {

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Pins not recorded in markers give null and are ignored.
                    Event event = markers.get(marker.getId());
                    if (event != null) {
                        // Before the event goes to the host, its id is copied into eventId and its
                        // people count is set to 1.
                        if (event.getId() != null) {
                            event.setEventId(event.getId());
                        }
                        event.setTotalPeople(1);
                        // The instanceof test is also false when getActivity() returns null, so a
                        // detached fragment drops the click.
                        if (getActivity() instanceof OpenEventListener) {
                            ((OpenEventListener) getActivity()).openEvent(event);
                        }
                    }

                }
            });

            final View view = getView();

            // The icon opens the search screen with the current text of editFirstName as the
            // starting search value.
            view.findViewById(R.id.imageView3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String value = ((TextView) view.findViewById(R.id.editFirstName)).getText().toString();
                    openEventDetailsScreen(value);

                }
            });
            // Any touch on the field opens the search screen with a null value on finger-up.
            // Returning true consumes that up event, while returning false for other actions
            // leaves them to the view's default handling.
            view.findViewById(R.id.editFirstName).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        openEventDetailsScreen(null);
                    } else {
                        return false;
                    }
                    return true;
                }
            });

            EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");

            // Captured once, so the comparator measures every key against the same instant.
            final long now = System.currentTimeMillis();

            // Orders keys by their absolute distance from now, nearest first. For example, with
            // now=1000, key 990 (distance 10) sorts before key 1030 (distance 30).
            Map<Long, Event> startDateValue = new TreeMap<>(new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    long d1 = Math.abs(lhs - now);
                    long d2 = Math.abs(rhs - now);

                    if (d1 < d2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.bottonPartMap);

            List<Event> eventListFilter = new ArrayList<Event>();
            // The values are copied in the map's nearest-first key order.
            List<Event> eventList = new ArrayList<Event>(startDateValue.values());

            for (Event event : eventList) {
                // getStartDate is in seconds, so it is scaled to milliseconds before it is
                // compared with the clock. Only events that start in the future are kept.
                if (event.getStartDate() * 1000L > System.currentTimeMillis()) {
                    eventListFilter.add(event);
                }
            }
            // The pager and its separator are hidden or shown together, depending on whether any
            // upcoming event remains.
            if (eventListFilter.isEmpty()) {
                viewPager.setVisibility(View.GONE);
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }

            // Pager positions index straight into this filtered list.
            final EventItemAdapter eia = new EventItemAdapter(eventListFilter);

            viewPager.setAdapter(eia);
            // Tells a tap from a swipe by the horizontal travel between down and up. For example,
            // down at x=100 and up at x=103 moves 3, which is under 5, so it counts as a tap and
            // opens the current card's event. Up at x=140 counts as a swipe: the coordinates reset
            // and false is returned, so the pager scrolls normally.
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                float oldX = 0;
                float newX = 0;
                float sens = 5;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            oldX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            newX = event.getX();
                            if (Math.abs(oldX - newX) < sens) {
                                // The current page index is the position in the adapter's filtered
                                // list.
                                Event event2 = eia.getEvent(viewPager.getCurrentItem());

                                // The event is marked as the user's own, gets its id and a people
                                // count of 1, and is stored as the open event in EventProxy before
                                // the host is told.
                                event2.setEventId(event2.getId());
                                event2.setMy(true);
                                event2.setTotalPeople(1);

                                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                                eventProxy.setOpenEvent(event2);


                                if (getActivity() instanceof OpenEventListener) {
                                    ((OpenEventListener) getActivity()).openEvent(event2);
                                }
                                // Consuming the tap's up event keeps the pager from acting on it,
                                // whereas the swipe branch falls through to false.
                                return true;
                            } else {
                                oldX = 0;
                                newX = 0;
                            }
                            break;
                    }
                    return false;

                }
            });

            // Selecting a card moves the camera to that event at zoom 12. Events with no map data,
            // or with a latitude or longitude of exactly 0, leave the camera where it is.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    Event event = eia.getEvent(arg0);
                    if (event.getMap() != null && event.getMap().getMapLat() != 0 && event.getMap().getMapLng() != 0) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng()), 12));
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });


            // Loading starts only after every listener above is in place, so results never arrive
            // before the pager and map listeners exist.
            loadEvent();
        }

    }

    /**
     * Each call requests the map again and places pins from a TimerTask delayed by 10 ms. Because
     * Timer runs its task on its own thread, all map work inside is posted back to the UI thread
     * with runOnUiThread.
     */
    private void initEvents(final List<Event> eventList) {

        SupportMapFragment googleMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragmentMapHome);

        googleMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {       
                // Hides the map's built-in zoom buttons.
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng arg0) {
                        // A tap on empty map area opens the search screen with an empty search
                        // value.
                        openEventDetailsScreen("");
                    }
                });


                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // For an empty list, nothing is added, EventProxy is not updated
                                // and the camera stays put.
                                if (!eventList.isEmpty()) {
                                    List<LatLng> latLng = new ArrayList<LatLng>();
                                    for (Event event : eventList) {
                                        // Applies the same zero-coordinate filter as the pager:
                                        // events without usable coordinates get no pin and do not
                                        // count toward the bounds.
                                        if (event.getMap() != null && event.getMap().getMapLat() != 0 && event.getMap().getMapLng() != 0) {
                                            latLng.add(new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng()));
                                            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng())).title(event.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                                            // Records the pin so the info-window listener in init
                                            // can map it back to this event.
                                            markers.put(marker.getId(), event);
                                        }

                                    }
                                    EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                                    // Stores the whole list, including events that got no pin.
                                    eventProxy.setLastFoundedEvent(eventList);

                                    // MapZoomLevelUtil builds bounds from the collected points.
                                    // When it returns null, the camera is not moved.
                                    LatLngBounds latLonBound = MapZoomLevelUtil.setMarkers(latLng);
                                    if (latLonBound != null) {
                                        getFragmentManager();
                                        // A padding of 0 lets the bounds reach the edges of the
                                        // map view.
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLonBound, 0));
                                    }
                                }


                            }
                        });
                    }
                };
                // Each call creates a new Timer, which brings its own background thread.
                new Timer().schedule(task, 10);
            }
        });
    }

    /**
     * Subclasses LoadEventByCor so that its result is handled by this fragment. onResult re-checks
     * attachment and posts to the UI thread before touching views.
     */
    private void loadEvent() {
        LoadEventByCor lebc = new LoadEventByCor(getActivity()) {
            @Override
            protected void onResult(final List<Event> result) {
                // Stops here if the fragment is detached, since getActivity() would be null for
                // the Toast and runOnUiThread calls.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result only shows a toast. initEvents is not called, so the map
                        // gets no pins.
                        if (result.isEmpty()) {
                            Toast.makeText(getActivity(), "Can't found events", Toast.LENGTH_SHORT).show();
                        } else {
                            initEvents(result);
                        }
                    }
                });

            }

            @Override
            protected void onError(Exception ex) {
                if (getActivity() == null) return;
                // Errors reach the base handling only while the fragment is still attached.
                super.onError(ex);
            }
        };
        lebc.execute();
    }

    /**
     * The search value can be null (from a field touch), empty (from a map tap) or typed text
     * (from the icon). The hosting activity's parent must be a TabGroupActivity, or the cast
     * fails.
     */
    private void openEventDetailsScreen(String searchValue) {
        Intent previewMessage = new Intent(getActivity(), BaseEventFragment.class);
        previewMessage.putExtra("search_current_value", searchValue);
        TabGroupActivity parentActivity = (TabGroupActivity) getActivity().getParent();
        // The prepared intent is handed to the tab group under EventActivity's class name.
        parentActivity.startChildActivity(EventActivity.class.getName(), previewMessage);
    }

    /**
     * Builds one card page per event in the filtered list it was given.
     */
    private class EventItemAdapter extends PagerAdapter {
        private List<Event> eventListFilter;
        private LayoutInflater li;

        public EventItemAdapter(List<Event> eventListFilter) {
            this.eventListFilter = eventListFilter;
            li = LayoutInflater.from(getActivity());
        }

        /**
         * Has no bounds check, so an index outside the list throws from List.get.
         */
        public Event getEvent(int posiiton) {
            return eventListFilter.get(posiiton);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the card view that instantiateItem returned as this page's key object.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return eventListFilter.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            Event event = eventListFilter.get(position);

            View view = li.inflate(R.layout.map_fragment_items, null);

            TextView name = (TextView) view.findViewById(R.id.textViewCompany);
            TextView days = (TextView) view.findViewById(R.id.textViewDays);
            TextView people = (TextView) view.findViewById(R.id.textViewPeopleCount);

            name.setText(event.getName());
            // Divides the milliseconds left by 86,400,000 and truncates. For example, a start 36
            // hours away gives 129,600,000 / 86,400,000 = 1.5, which becomes 1. Anything under 24
            // hours away becomes 0.
            int diffInDays = (int) ((event.getStartDate() * 1000L - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
            view.findViewById(R.id.bottonPart).setPadding(10, 10, 10, 10);
            // A non-zero day count shows "N" plus the days label on the normal background. Zero
            // switches to the today background and text.
            if (diffInDays != 0) {
                days.setText(diffInDays + getActivity().getString(R.string.days));
                view.findViewById(R.id.bottonPart).setBackgroundResource(R.drawable.home_map_fragment_botton_bg);
            } else {
                view.findViewById(R.id.bottonPart).setBackgroundResource(R.drawable.home_map_fragment_botton_bg_today);
                days.setText(R.string.map_today);
            }

            // The people count is followed by a space and a localized label.
            people.setText(event.getTotalPeople() + " " + getActivity().getString(R.string.event_user_present));
            ((ViewPager) container).addView(view);
            return view;
        }
    }

}
