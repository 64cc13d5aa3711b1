/*
 * ListView adapter for a list of events. Each row shows a logo, name, address, start date, an "is
 * my event" marker and a strip of attendee avatars. getView reuses rows through a Holder stored in
 * the view tag, and populateItem resets every field. Attendees come from the event if already
 * cached; otherwise LoadPeopleEventTask fetches them. The result is posted to the UI thread, drawn
 * only if the row still shows that event, and cached on the event.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.api.LoadPeopleEventTask;
import org.brirelia.domain.Passenger;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.MedallionImageView;
import org.brirelia.utils.SystemUtils;

public class MapSearchListAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private List<Event> eventList;
    private Activity activity;
    
    /**
     * Not thread-safe, so the two formats are only used from getView on the UI thread. Patterns
     * use the default locale and time zone.
     */
    private SimpleDateFormat dateFormatWithHours = new SimpleDateFormat("H:mm, dd MMMM, yyyy");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
    
    public MapSearchListAdapter(Activity context, List<Event> eventList) {
        inflater = LayoutInflater.from(context);
        activity = context;
        this.eventList = eventList;
    }

    @Override
    public int getCount() {
        // eventList must be non-null; the constructor stores it without a check.
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the event ids, so the ListView can match rows to events.
        return eventList.get(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_search_list_fragment_item, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.eventName = (TextView) convertView.findViewById(R.id.textViewEventName);
            holder.eventPlace = (TextView) convertView.findViewById(R.id.textViewEventPlace);
            holder.eventDate = (TextView) convertView.findViewById(R.id.textViewEventDate);
            holder.userHolder = (LinearLayout) convertView.findViewById(R.id.eventListUserHolder);
            holder.eventIsMy = (TextView) convertView.findViewById(R.id.textViewIsMyEvent);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        Event event = eventList.get(position);
        
        populateItem(holder, event);
        
        return convertView;
    }
    
    private void populateItem(Holder holder, final Event event) {
        // The default image is set first so a recycled row never shows the previous event's logo
        // while the new one loads, or when the URL is too short to load.
        holder.avatar.setImageResource(R.drawable.default_event_big);
        if (event.getLogoSmallUrl() != null && event.getLogoSmallUrl().length() > 5) {
            EWLoader.loadAvatarEvent(inflater.getContext(), event.getLogoSmallUrl(), holder.avatar);
        }
        holder.eventName.setText(event.getName());
        holder.eventPlace.setText(event.getAddress());
        // The start date is in seconds and is turned into milliseconds here.
        holder.eventDate.setText(getDate(event.getStartDate() * 1000L));
        // The event id tag lets the async people load see whether this row has since been rebound
        // to another event.
        holder.userHolder.setTag(event.getEventId());
        if (event.getTotalPeople() > 0) {
            if (event.getPassengerList() == null) {
                loadPeopleFromEvent(event, holder.userHolder);
            } else {
                fillPeopleHolder(holder.userHolder, event.getPassengerList());
            }
        } else {
            // Clears avatars left over from a recycled row when the event has no attendees.
            holder.userHolder.removeAllViews();
        }
        
        if (event.isMy()) {
            holder.eventIsMy.setVisibility(View.VISIBLE);
        } else {
            holder.eventIsMy.setVisibility(View.GONE);
        }
    }
    
    /**
     * Starts a background fetch of the event's attendees. onResult hops to the UI thread because
     * it touches views. If the activity is null, the result is dropped and nothing is cached.
     */
    private void loadPeopleFromEvent(final Event event, final LinearLayout peopleHolder) {
        LoadPeopleEventTask lpet = new LoadPeopleEventTask() {
            @Override
            protected void onResult(final List<Passenger> result) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the row was recycled for another event while loading, the result
                            // is neither drawn nor cached. A later bind of this event will fetch
                            // again.
                            if ((Long) peopleHolder.getTag() == event.getEventId()) {
                                fillPeopleHolder(peopleHolder, result);
                                event.setPassengerList(result);
                            }
                        }
                    });
                }
            }
        };
        lpet.setEventId(String.valueOf(event.getEventId()));
        lpet.execute();
    }
    
    /**
     * Rebuilds the strip from scratch: one 30dp MedallionImageView per passenger, tagged with the
     * passenger and showing the default avatar until EWLoader fills in a non-empty URL.
     */
    private void fillPeopleHolder(LinearLayout peopleHolder, List<Passenger> result) {
        peopleHolder.removeAllViews();
        for (Passenger passenger : result) {
            peopleHolder.setOrientation(LinearLayout.HORIZONTAL);
            MedallionImageView medallitionImageView = new MedallionImageView(activity, activity.getResources().getDrawable(R.drawable.default_avatar));
            medallitionImageView.setId(passenger.hashCode());
            medallitionImageView.setTag(passenger);
            int size = (int) SystemUtils.convertDpToPixel(30, activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(size, size));
            medallitionImageView.setLayoutParams(params);
            
            String profileUrl = passenger.getAvatar();
            if (profileUrl != null && !profileUrl.equals("")) {
                EWLoader.loadTarget(activity, profileUrl, medallitionImageView);
            }
            peopleHolder.addView(medallitionImageView);
        }
    }
    
    /**
     * Midnight start times show the date only, since a time of day is taken to be unset. A 0:xx
     * start shows as "dd MMMM, yyyy"; a start at 9:05 shows "9:05, " before the date.
     */
    private SimpleDateFormat getDateFormat(long dateMilis) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(dateMilis);
        return currentTime.get(Calendar.HOUR_OF_DAY) == 0 ? dateFormat : dateFormatWithHours;
    }
    
    private String getDate(long timeInMilis) {
        return getDateFormat(timeInMilis).format(new Date(timeInMilis));
    }
    
    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class Holder {
        ImageView avatar;
        TextView eventName;
        TextView eventPlace;
        TextView eventDate;
        TextView eventIsMy;
        LinearLayout userHolder;
    }
}
