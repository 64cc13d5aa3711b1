/*
 * Binds Event objects to list rows built from a layout the caller chooses. getView caches child
 * lookups in a Holder stored on the row's tag, then loads the small logo or a default image and
 * shows the name, place and address. It formats the start and the optional end as dates through
 * getDate and getDateFormat. It colours the row and labels the attendee count by whether the event
 * starts before, during or after today, which getEventType judges against the day bounds from
 * Utils.
 */
package org.brirelia.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.EWLoader;

public class EventListAdapter extends ArrayAdapter<Event> {

	/**
	 * Both formats use the default locale and belong to this adapter; H is the 0–23 hour, so 9:05
	 * pm prints as 21:05.
	 */
	SimpleDateFormat dateFormatWithHours = new SimpleDateFormat("dd MMMM yyyy H:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
	
	private int mRowLayoutId;
    private Context mContext;
    private List<Event> mEventItems;
    
	public EventListAdapter(Context context, int textViewResourceId, List<Event> items,
			boolean isPlannedEvents) {
		super(context, textViewResourceId, items);
		mContext = context;
		mEventItems = items;
		mRowLayoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Event event = mEventItems.get(position);
		Holder holder;
		// Only a freshly inflated view needs its children looked up; a recycled one already
		// carries its Holder in the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mRowLayoutId, null);
			holder = new Holder();
			holder.eventItemView = v.findViewById(R.id.eventItemView);
			holder.txtEventName = (TextView) v.findViewById(R.id.txtEventName);
			holder.txtLocation = (TextView) v.findViewById(R.id.txtLocation);
			holder.txtAddress = (TextView) v.findViewById(R.id.txtAddress);
			holder.imageViewLogo = (ImageView) v.findViewById(R.id.imgEvetnLogo);
			holder.txtWhen = (TextView) v.findViewById(R.id.txtWhen);
			holder.eventItemMainView = v.findViewById(R.id.eventItemMainView);
			holder.eventPeopleCountView = v.findViewById(R.id.eventPeopleCountView);
			holder.eventPeopleCountIntro = (TextView) v.findViewById(R.id.eventPeopleCountIntro);
			holder.eventPeopleCount = (TextView) v.findViewById(R.id.eventPeopleCount);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		// A null or empty URL goes straight to the default image instead of through the loader.
		if (event.getLogoSmallUrl() != null && event.getLogoSmallUrl().length() > 0) {
			EWLoader.load(mContext, R.drawable.default_event, event.getLogoSmallUrl(), holder.imageViewLogo);
		} else {
			holder.imageViewLogo.setImageResource(R.drawable.default_event);
		}

		holder.txtEventName.setText(event.getName());
		holder.txtLocation.setText(event.getWhere());
		holder.txtAddress.setText(event.getAddress());

		// Start and end dates are in seconds; getDate takes milliseconds.
		String dateFormatted = getDate(event.getStartDate() * 1000L);
		// An end date of 0 means there is none, and only the start is shown.
		if (event.getEndDate() != 0) {
			dateFormatted += " - " + getDate(event.getEndDate() * 1000L);
		}
		holder.txtWhen.setText(dateFormatted);
		
		String peopleCountIntro = "";
		// These initial values satisfy Java's definite-assignment rule; each of the three cases
		// below overwrites both.
		int color = 0;
		switch (getEventType(event)) {
		case PAST:
			peopleCountIntro = mContext.getResources().getString(R.string.event_people_count_past);
			color = mContext.getResources().getColor(R.color.events_past_bg);
			break;
		case CURRENT:
			peopleCountIntro = mContext.getResources().getString(R.string.event_people_count_now);
			color = mContext.getResources().getColor(R.color.events_current_bg);
			break;
		case FUTURE:
			peopleCountIntro = mContext.getResources().getString(R.string.event_people_count_future);
			color = mContext.getResources().getColor(R.color.events_future_bg);
			break;
		}
		holder.eventItemMainView.setBackgroundColor(color);
		holder.eventPeopleCountView.setBackgroundColor(color);
		holder.eventPeopleCountIntro.setText(peopleCountIntro);
		// Concatenating with an empty string makes the argument a String, so the String overload
		// of setText is used.
		holder.eventPeopleCount.setText("" + event.getTotalPeople());
		
		return v;
	}
	        
	// Dates at midnight are shown without the time of day
	private SimpleDateFormat getDateFormat(long dateMilis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMilis);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		return hours == 0 ? dateFormat : dateFormatWithHours;
	}
	
	/**
	 * The pattern is chosen per timestamp, so a start and an end in one range can print
	 * differently: one with only day, month and year, the other with the time added.
	 */
	private String getDate(long timeInMilis) {
		return getDateFormat(timeInMilis).format(new Date(timeInMilis));
	}
	
	/**
	 * A start strictly before the first bound is PAST, strictly after the second is FUTURE, and
	 * anything between, bounds included, is CURRENT; the end date plays no part.
	 */
	private EventType getEventType(Event e) {
		return (e.getStartDate() < Utils.getStartAndEndDayTimestamp().first) ? EventType.PAST : ((e.getStartDate() > Utils.getStartAndEndDayTimestamp().second) ? EventType.FUTURE : EventType.CURRENT);
	}
	
	/**
	 * Inside this class the name EventType means this nested enum, not the package-level EventType
	 * used by EventProxy.
	 */
	public static enum EventType {PAST, CURRENT, FUTURE}
	
	/**
	 * Per-row cache of child views, so a recycled row skips repeated findViewById calls.
	 */
	class Holder {
		View eventItemView;
		View eventItemMainView;
		View eventPeopleCountView;
		TextView txtEventName;
		TextView txtLocation;
		TextView txtAddress;
		TextView txtWhen;
		ImageView imageViewLogo;
		TextView eventPeopleCountIntro;
		TextView eventPeopleCount;
		
	}
	
}
