/*
 * Binds a list of activity items (event, hotel, train check-ins, ticket purchases and trips) to
 * three row layouts for an Android list. getItemViewType maps each activity type to a layout,
 * getView inflates or reuses a row and its holder, and populate dispatches to a per-type method
 * that fills the holder's views. Ticket rows still inside a 30-minute window from their
 * transaction start get a CountdownTimerHadler, kept in mapTimers under the row position. Other
 * bind paths and clearTimers cancel and drop these timers.
 */
package org.brirelia.useractivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.tickets.db.TicketVO;

public class UserActivityAdapter extends BaseAdapter {
	/**
	 * Shared with the caller and indexed directly by position. The count, item lookups and ids all
	 * read it, so it must not change without the list being refreshed.
	 */
	private List<UserActivityItem> listActivities;
	/**
	 * Used for the departure and arrival times of train, ticket and trip rows; event rows use a
	 * date-only format instead.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private LayoutInflater inflater;
	/**
	 * Running countdowns keyed by list position, not by ticket. At most one timer per position, so
	 * a position rebound to another item reuses or cancels whatever timer is stored there.
	 */
	private Map<Integer, CountdownTimerHadler> mapTimers;
	private Context context;
	
	/**
	 * 1000*60*60*24 = 86,400,000 ms, which fits in an int; adding it to a long time widens the sum
	 * to long.
	 */
	private static final int DAY_IN_MILIS = 1000*60*60*24;
	
	public UserActivityAdapter(Context context,List<UserActivityItem> listActivities) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.listActivities = listActivities;
		this.context = context;
		this.mapTimers = new HashMap<Integer, CountdownTimerHadler>();
	}
	@Override
	public int getCount() {
		
		return listActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return listActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the check-in id when the item has a check-in, otherwise the row position.
		// Ticket-only items therefore get ids that shift as the list changes.
		return (listActivities.get(position).getCheckin() != null) ? listActivities.get(position).getCheckin().getCheckinId() : position;
	}
	@Override
	public int getItemViewType(int position) {
		// Types 0 to 2 pick the layout: event and hotel share the event row, train and ticket
		// share the train row, and trip has its own row.
		UserActivityItem item = listActivities.get(position);
		int result = 0;
		switch (item.getActivityType()) {
		case EVENT:
			result = 0;
			break;
		case HOTEL:
			result = 0;
			break;
		case TRAIN:
			result = 1;
			break;
		case TICKET:
			result = 1;
			break;
		case TRIP:
			result = 2;
			break;
		default: 
			result = 4;
		}
		return result;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the three layouts returned by getItemViewType (0, 1 and 2).
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView comes from a row of the same view type, so the cast of its tag to
		// that type's holder matches what was stored at inflation.
		int itemType = getItemViewType(position);
		HolderBase holder = null;
		switch (itemType) {
		case 0:
			if (convertView == null) {
				// Inflated without a parent, so the row layout's own layout parameters are not
				// applied against the list.
				convertView = inflater.inflate(R.layout.list_item_activity_event, null);
				holder = new ViewHolderEvent();
				((ViewHolderEvent)holder).eventDates = (TextView)convertView.findViewById(R.id.tvEventTime);
				((ViewHolderEvent)holder).eventName = (TextView)convertView.findViewById(R.id.tvEventName);
				((ViewHolderEvent)holder).imageEventIcon = (ImageView)convertView.findViewById(R.id.ivIconEvent);
				((ViewHolderEvent)holder).layoutTicket = (LinearLayout)convertView.findViewById(R.id.layoutTicket);
				((ViewHolderEvent)holder).peoplesCount = (TextView)convertView.findViewById(R.id.tvPeoplesCount);
				((ViewHolderEvent)holder).peoplesPrefix = (TextView)convertView.findViewById(R.id.tvPeoplesCountPrefix);
				((ViewHolderEvent)holder).ticketIcon = (ImageView)convertView.findViewById(R.id.ivIconTicket);
				((ViewHolderEvent)holder).ticketName = (TextView)convertView.findViewById(R.id.tvTicketName);
				((ViewHolderEvent)holder).layoutPeoples = (LinearLayout)convertView.findViewById(R.id.layoutPeoples);
				
				// The holder is stored on the row so later reuse skips the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEvent)convertView.getTag();
			}
			break;
		case 1:
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_activity_train, null);
				holder = new ViewHolderTrain();
				((ViewHolderTrain)holder).layoutTicket = (LinearLayout)convertView.findViewById(R.id.layoutTicket);
				((ViewHolderTrain)holder).peoplesCount = (TextView)convertView.findViewById(R.id.tvPeoplesCount);
				((ViewHolderTrain)holder).peoplesPrefix = (TextView)convertView.findViewById(R.id.tvPeoplesCountPrefix);
				((ViewHolderTrain)holder).ticketIcon = (ImageView)convertView.findViewById(R.id.ivIconTicket);
				((ViewHolderTrain)holder).ticketName = (TextView)convertView.findViewById(R.id.tvTicketName);
				((ViewHolderTrain)holder).arriveDate = (TextView)convertView.findViewById(R.id.tvArriveTime);
				((ViewHolderTrain)holder).arrivePlace= (TextView)convertView.findViewById(R.id.tvArrivePlace);
				((ViewHolderTrain)holder).departureDate = (TextView)convertView.findViewById(R.id.tvDepartTime);
				((ViewHolderTrain)holder).departurePlace = (TextView)convertView.findViewById(R.id.tvDepartPalce);
				((ViewHolderTrain)holder).imageTrainIcon = (ImageView)convertView.findViewById(R.id.ivIconTrain);
				((ViewHolderTrain)holder).trainName = (TextView)convertView.findViewById(R.id.tvTrainName);
				((ViewHolderTrain)holder).trainNumber = (TextView)convertView.findViewById(R.id.tvTrainNumber);
				((ViewHolderTrain)holder).ticketStatus = (TextView)convertView.findViewById(R.id.tvTicketStatus);
				((ViewHolderTrain)holder).layoutPeoples = (LinearLayout)convertView.findViewById(R.id.layoutPeoples);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderTrain)convertView.getTag();
			}
			break;
		case 2:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_activity_trip, null);
				holder = new ViewHolderTrip();
				((ViewHolderTrip)holder).layoutDepart = (LinearLayout)convertView.findViewById(R.id.layoutDepart);
				((ViewHolderTrip)holder).layoutEvent = (LinearLayout)convertView.findViewById(R.id.layoutEvent);
				((ViewHolderTrip)holder).layoutArrive = (LinearLayout)convertView.findViewById(R.id.layoutArrive);
				
				((ViewHolderTrip)holder).departurePlace = (TextView)convertView.findViewById(R.id.tvDepartPalce);
				((ViewHolderTrip)holder).departureDate = (TextView)convertView.findViewById(R.id.tvDepartTime);
				((ViewHolderTrip)holder).eventName = (TextView)convertView.findViewById(R.id.tvEventName);
				((ViewHolderTrip)holder).eventDate = (TextView)convertView.findViewById(R.id.tvEventTime);
				((ViewHolderTrip)holder).arrivePlace= (TextView)convertView.findViewById(R.id.tvArrivePlace);
				((ViewHolderTrip)holder).arriveDate = (TextView)convertView.findViewById(R.id.tvArriveTime);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderTrip)convertView.getTag();
			}
			
			break;
		}
		
		// Every bind path sets or resets each view whose state depends on the item (visibility,
		// tags, colours, timers), because recycled rows keep values from the item they last
		// showed.
		populate(holder, position);
		return convertView;
	}

	/**
	 * Chooses the fill method by activity type. The holder cast works only because getView built
	 * the holder for the same type's layout.
	 */
	private void populate(HolderBase holder, int position) {
		UserActivityItem item = listActivities.get(position);
		switch (item.getActivityType()) {
		case EVENT:
			populateEvent((ViewHolderEvent)holder, item);
			break;
		case HOTEL:
			populateEvent((ViewHolderEvent)holder, item);
			break;
		case TRAIN:
			populateTrain((ViewHolderTrain)holder, item, position);
			break;
		case TICKET:
			populateTicket((ViewHolderTrain)holder, item, position);
			break;
		case TRIP:
			populateTrip((ViewHolderTrip)holder, item);
			break;
		}
		
	}
	
	/**
	 * Fills an event or hotel row from the check-in, which must be non-null. Start and end come
	 * from the depart and arrive times.
	 */
	private void populateEvent(ViewHolderEvent holder, UserActivityItem item) {
		holder.imageEventIcon.setBackgroundResource(R.drawable.ic_activity_event);
		holder.layoutTicket.setVisibility(View.GONE);
		
		Checkin event = item.getCheckin();
		
		holder.eventName.setText(event.getTrainNumber());
		
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		String dates = df.format(new Date(event.getDepartTime()));
		long endDate = event.getArriveTime();
		// An arrive time of 1000 ms or less counts as no end date, so the row shows only the start
		// date. For example, 0 gives just "dd.MM.yyyy" with no " - end" part.
		if (endDate > 1000) {
			dates += " - ";
			dates += df.format(new Date(endDate));
		}
		
		holder.eventDates.setText(dates);
		if (endDate > 1000) {
			// The "past" prefix applies once a full day has passed after the end (or after the
			// start when there is no end). For example, an event ending at time T still shows the
			// upcoming text until T + 86,400,000 ms.
			if (endDate+DAY_IN_MILIS < System.currentTimeMillis()) {
				holder.peoplesPrefix.setText(R.string.going_with_you_event_past);
			} else {
				holder.peoplesPrefix.setText(R.string.going_with_you_event);
			}
		} else {
			if (event.getDepartTime()+DAY_IN_MILIS < System.currentTimeMillis()) {
				holder.peoplesPrefix.setText(R.string.going_with_you_event_past);
			} else {
				holder.peoplesPrefix.setText(R.string.going_with_you_event);
			}
		}
		// The number shown is the friends count plus one.
		holder.peoplesCount.setText(String.valueOf(event.getFriendsCount()+1));
	}
	
	/**
	 * Fills a train check-in row, with an optional ticket block. Position is the key for this
	 * row's countdown in mapTimers.
	 */
	private void populateTrain(ViewHolderTrain holder, UserActivityItem item, int position) {
		
			
		holder.imageTrainIcon.setImageResource(R.drawable.ic_activity_train);
		
		
		Checkin checkin = item.getCheckin();
		
		// Clears tag and colour on the name view, which the ticket-type path uses for its
		// countdown, so a recycled row keeps none of that state.
		holder.trainName.setTag(null);
		holder.trainName.setTextColor(Color.BLACK);
		
		holder.trainNumber.setText(checkin.getTrainNumber());
		holder.trainName.setText(checkin.getTrainFrom()+" - "+checkin.getTrainTo());
		
		holder.departurePlace.setText(checkin.getDepartStation());
		holder.departureDate.setText(dateFormatter.format(new Date(checkin.getDepartTime())));
		holder.arrivePlace.setText(checkin.getArriveStation());
		holder.arriveDate.setText(dateFormatter.format(new Date(checkin.getArriveTime())));
		
		TicketVO ticket = item.getTicket();
		if (ticket != null) {
			holder.layoutTicket.setVisibility(View.VISIBLE);
		
			String ticketNumber = "";
			// A non-empty booking id is shown as the ticket label; if it is null or empty, the
			// numeric order id is shown instead.
			if (ticket.getBookingId()!=null && ticket.getBookingId().length() > 0) {
				ticketNumber = ticket.getBookingId();
			} else {
				ticketNumber = String.valueOf(ticket.getOrderId());
			}
			holder.ticketName.setText(ticketNumber);
			
			holder.ticketIcon.setImageResource(R.drawable.ic_activity_ticket);
			
			if (ticket.getBookingId() == null || ticket.getBookingId().length() <= 0) {
				//check timer
				if (ticket.getTransactionStartTime() + 30 * 60 * 1000 < System.currentTimeMillis()) {
					holder.ticketStatus.setTag(null);
					CountdownTimerHadler timer = mapTimers.remove(position);
					if (timer != null) {
						timer.cancel();
					}
					
					String status = Utils.getTicketStatusName(context,Utils.getTicketStatus(String.valueOf(ticket.getStatus())));
					holder.ticketStatus.setText("("+status+")");
					holder.ticketStatus.setTextColor(Color.BLACK);
				} else {
					// Milliseconds left in the window. For example, a start 10 minutes ago leaves
					// 1,800,000 - 600,000 = 1,200,000 ms.
					long remainingTime = ticket.getTransactionStartTime() + 30 * 60 * 1000 - System.currentTimeMillis();
					// The status view's tag records which position's countdown it is showing. The
					// other branches reset it to null.
					holder.ticketStatus.setTag(position);
					CountdownTimerHadler timer = mapTimers.get(position);
					if (timer == null) {
						timer = new CountdownTimerHadler(remainingTime, 1000, holder.ticketStatus);
						timer.start();
						mapTimers.put(position, timer);
					} else {
						// The row may have been recycled, so the existing timer for this position
						// is pointed at the current status view with the recomputed remaining
						// time.
						timer.update(holder.ticketStatus, remainingTime);
					}
				}
					
			} else {
				// A booked ticket needs no countdown: the timer is cancelled and the status text
				// is cleared.
				holder.ticketStatus.setTag(null);
				CountdownTimerHadler timer = mapTimers.remove(position);
				if (timer != null) {
					timer.cancel();
				}
				holder.ticketStatus.setText("");
			}
		} else {
			CountdownTimerHadler timer = mapTimers.remove(position);
			if (timer != null) {
				timer.cancel();
			}
			holder.ticketStatus.setTag(null);
			holder.layoutTicket.setVisibility(View.GONE);
		}
		
		holder.layoutPeoples.setVisibility(View.VISIBLE);
		// Past if arrival is before now, present if now lies between departure and arrival,
		// otherwise upcoming. An arrival exactly equal to now falls through to the upcoming text.
		if (checkin.getArriveTime() < System.currentTimeMillis()) {
			holder.peoplesPrefix.setText(R.string.going_with_you_past);
		} else if (checkin.getDepartTime() < System.currentTimeMillis() && checkin.getArriveTime() > System.currentTimeMillis()){
			holder.peoplesPrefix.setText(R.string.going_with_you_present);
		} else {
			holder.peoplesPrefix.setText(R.string.going_with_you_);
		}
		holder.peoplesCount.setText(String.valueOf(checkin.getFriendsCount()+1));
	}

	/**
	 * Fills the train layout for a ticket without a check-in; the ticket must be non-null. The
	 * name view holds the countdown or the status text, and the ticket and people blocks are
	 * hidden.
	 */
	private void populateTicket(ViewHolderTrain holder, UserActivityItem item, int position) {
		holder.imageTrainIcon.setImageResource(R.drawable.ic_activity_ticket);
		
		holder.ticketStatus.setTag(null);
		
		holder.layoutTicket.setVisibility(View.GONE);
		
		TicketVO ticket = item.getTicket();
		
		holder.trainNumber.setText(ticket.getTrainNumber());
		
		// Same 1,800,000 ms window as in populateTrain, but here the countdown is bound to the
		// name view.
		if (ticket.getTransactionStartTime() + 30 * 60 * 1000 < System.currentTimeMillis()) {
			holder.trainName.setTag(null);
			CountdownTimerHadler timer = mapTimers.remove(position);
			if (timer != null) {
				timer.cancel();
			}
			
			holder.trainName.setTextColor(Color.BLACK);
			
			String status = Utils.getTicketStatusName(context,Utils.getTicketStatus(String.valueOf(ticket.getStatus())));
			holder.trainName.setText("("+status+")");
		} else {
			long remainingTime = ticket.getTransactionStartTime() + 30 * 60 * 1000 - System.currentTimeMillis();
			holder.trainName.setTag(position);
			CountdownTimerHadler timer = mapTimers.get(position);
			if (timer == null) {
				timer = new CountdownTimerHadler(remainingTime, 1000, holder.trainName);
				timer.start();
				mapTimers.put(position, timer);
			} else {
				timer.update(holder.trainName, remainingTime);
			}
		}
				
		
		holder.departurePlace.setText(ticket.getDepartStation());
		holder.departureDate.setText(dateFormatter.format(new Date(ticket.getDepartTime())));
		holder.arrivePlace.setText(ticket.getArriveStation());
		holder.arriveDate.setText(dateFormatter.format(new Date(ticket.getArriveTime())));
		
		holder.layoutPeoples.setVisibility(View.GONE);
	}
	
	/**
	 * Each of the depart, arrive and event blocks is shown only when its source field is set.
	 * INVISIBLE is used, not GONE, so hidden blocks still take up their space.
	 */
	private void populateTrip(ViewHolderTrip holder, UserActivityItem item) {
		Checkin checkin = item.getCheckin();
		
		// Null and empty station names both hide the block.
		if (checkin.getDepartStation() != null && checkin.getDepartStation().length() > 0) {
			holder.layoutDepart.setVisibility(View.VISIBLE);
			holder.departurePlace.setText(checkin.getDepartStation());
			holder.departureDate.setText(dateFormatter.format(new Date(checkin.getDepartTime())));
		} else {
			holder.layoutDepart.setVisibility(View.INVISIBLE);
		}
		
		if (checkin.getArriveStation() != null && checkin.getArriveStation().length() > 0) {
			holder.layoutArrive.setVisibility(View.VISIBLE);
			holder.arrivePlace.setText(checkin.getArriveStation());
			holder.arriveDate.setText(dateFormatter.format(new Date(checkin.getArriveTime())));
		} else {
			holder.layoutArrive.setVisibility(View.INVISIBLE);
		}
		
		// Only null hides the event block; an empty target still shows it, with the check-in
		// timestamp as its date.
		if (checkin.getTarget() != null) {
			holder.layoutEvent.setVisibility(View.VISIBLE);
			holder.eventName.setText(checkin.getTarget());
			holder.eventDate.setText(dateFormatter.format(new Date(checkin.getTimestamp())));
		} else {
			holder.layoutEvent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Cancels every stored countdown and empties the map, so no timer is left attached to row
	 * views.
	 */
	public void clearTimers() {
		for (CountdownTimerHadler timer : mapTimers.values()) {
			if (timer != null) {
				timer.cancel();
				
			}
		}
		mapTimers.clear();
	}
	
	/**
	 * Trip rows use only these fields; the inherited ticket and people fields stay null because
	 * the trip branch of getView never fills them.
	 */
	private static class ViewHolderTrip extends HolderBase{
		TextView eventName;
		TextView eventDate;
		
		TextView departurePlace;
		TextView departureDate;
		TextView arrivePlace;
		TextView arriveDate;
		
		LinearLayout layoutEvent, layoutDepart, layoutArrive;
	}
	
	/**
	 * Train and ticket rows share this holder; trainName shows either the route or, for tickets,
	 * the countdown or status.
	 */
	private static class ViewHolderTrain extends HolderBase{
		TextView arrivePlace;
		TextView arriveDate;
		TextView departurePlace;
		TextView departureDate;
		
		ImageView imageTrainIcon;
		TextView trainName;
		TextView trainNumber;
		
	}
	
	/**
	 * Event and hotel rows use these plus the inherited ticket and people fields.
	 */
	private static class ViewHolderEvent extends HolderBase{
		ImageView imageEventIcon;
		TextView eventName;
		TextView eventDates;
	}
	
	/**
	 * Fields common to the event and train layouts, looked up under the same view ids in both.
	 */
	private static class HolderBase {
		TextView peoplesCount;
		TextView peoplesPrefix;
		
		TextView ticketName;
		ImageView ticketIcon;
		LinearLayout layoutTicket;
		TextView ticketStatus;
		LinearLayout layoutPeoples;
	}
	

}
