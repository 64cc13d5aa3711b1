/*
 * Binds a list of flights to list rows. Flights with one route use one row layout, and other
 * flights use a second layout that adds fields for a second route. updateAll replaces the data and
 * sorts it by start time. getView then inflates or reuses a row, keeps its views in a holder tag
 * and calls populate to fill it. populate reads the first route (and the second in the two-route
 * layout), formats times through SegmentsUtils and the date formats, and asks the local database
 * whether the flight is checked in. Clicks are posted on the default EventBus or passed to the
 * IAirPlaneCheckin listener given to setCheckInListener.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.transport.events.ItemClickEvent;
import org.brirelia.transport.events.RussiaAirPlaneTicketEvent;
import org.brirelia.transport.fragments.IAirPlaneCheckin;
import org.brirelia.utils.SegmentsUtils;

public class AirPlaneAdapter extends BaseAdapter {
    /**
     * View types, 0 to getViewTypeCount()-1 as Android requires.
     */
    private static final int SINGLE_AIR_PLANE_ITEM = 0;
    private static final int MULTY_AIR_PLANE_ITEM = 1;

    /**
     * Used for inflating rows, reading resources and getting the database helper.
     */
    private Context context;
    /**
     * May be null; a checkbox click then changes nothing beyond the checkbox's own toggle.
     */
    private IAirPlaneCheckin checkInListener;

    /**
     * Rows in display order. updateAll clears and refills this list in place, so with the
     * two-argument constructor the caller's list is changed too.
     */
    private List<Flight> values;
    private LayoutInflater inflater;
    /**
     * When true, rows whose flight has not started get a ticket button that posts
     * RussiaAirPlaneTicketEvent. It is read while binding, so a new value shows on the next bind.
     */
    private boolean isRussiaTickets;
    /**
     * Divides System.currentTimeMillis() down to seconds, the unit that checkTimeAvailable
     * compares start times in.
     */
    private static final int MILLIS = 1000;

    /**
     * Output format for times, with no leading zero on the hour: a parsed 07:40 is shown as 7:40.
     */
    private SimpleDateFormat hourFormant = new SimpleDateFormat("H:mm");
    /**
     * Day and abbreviated month name in the user's locale, used by getDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", UserPreferences.getLocale());
    private SimpleDateFormat dateFormatShort = new SimpleDateFormat("dd MM", UserPreferences.getLocale());
    /**
     * Input format of the time strings returned by SegmentsUtils.getAirPlaneTimeLine; both getHour
     * and getDate parse with it.
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());

    /**
     * Starts with an empty list of its own; fill it with updateAll.
     */
    public AirPlaneAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        values = new ArrayList<Flight>();
    }

    /**
     * Uses the given list directly as the row data, without sorting it.
     */
    public AirPlaneAdapter(List<Flight> value, Context context) {
        this.values = value;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Flight getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no distinct ids; every position returns 0.
        return 0;
    }

    /**
     * The list is refilled and sorted before notifyDataSetChanged, so the view redraws in
     * start-time order.
     */
    public void updateAll(List<Flight> values) {
        this.values.clear();
        this.values.addAll(values);
        sortAirPlanes();
        notifyDataSetChanged();

    }

    @Override
    public int getViewTypeCount() {
        // Matches the two constants that getItemViewType can return.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one route picks the single layout. Any other count, zero included, picks the
        // two-route layout, and populate then clears the fields when the count is zero.
        return getItem(position).getRoutes().size() == 1 ? SINGLE_AIR_PLANE_ITEM : MULTY_AIR_PLANE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderBase holder;
        // ListView passes a convertView of the same view type as this position, so the tag cast in
        // each branch matches the layout.
        switch (getItemViewType(position)) {
            case SINGLE_AIR_PLANE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.air_plane_item, null);
                    holder = new HolderBase();
                    // Only the single layout assigns airPlaneItem, so only these rows get the
                    // whole-row click listener in populate.
                    holder.airPlaneItem = (LinearLayout) convertView.findViewById(R.id.airPlaneItem);
                    holder.airName = getTextView(R.id.tvAirName, convertView);
                    holder.departTime = getTextView(R.id.tvDepartStationTime, convertView);
                    holder.arriveTime = getTextView(R.id.tvArriveStationTime, convertView);
                    holder.departDate = getTextView(R.id.tvDepartStationDate, convertView);
                    holder.arriveDate = getTextView(R.id.tvArriveStationDate, convertView);
                    holder.airPlanePrice = getTextView(R.id.tvAirplanePrice, convertView);
                    holder.tvTimeInRoad = getTextView(R.id.tvTimeInRoad, convertView);
                    holder.textViewTransplantation = getTextView(R.id.textViewTransplantation, convertView);
                    holder.textViewDepartC = getTextView(R.id.textViewDepartC, convertView);
                    holder.textViewArriveC = getTextView(R.id.textViewArriveC, convertView);
                    holder.checkIn = (CheckBox) convertView.findViewById(R.id.cbCheckin);
                    holder.buyTicketButton = (TextView) convertView.findViewById(R.id.buyTicketButton);
                    holder.actionCheckIn = (LinearLayout) convertView.findViewById(R.id.actionCheckin);
                    holder.textViewEventName = (TextView) convertView.findViewById(R.id.textViewEventName);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderBase) convertView.getTag();
                }
                break;
            case MULTY_AIR_PLANE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.air_plane_with_back_plane_item, null);
                    // Holder extends HolderBase, so the shared fields below are set through the
                    // base reference, and populate can treat both row types alike.
                    holder = new Holder();
                    ((Holder) holder).airName = getTextView(R.id.tvAirName, convertView);
                    ((Holder) holder).departTime = getTextView(R.id.tvDepartStationTime, convertView);
                    ((Holder) holder).arriveTime = getTextView(R.id.tvArriveStationTime, convertView);
                    ((Holder) holder).departDate = getTextView(R.id.tvDepartStationDate, convertView);
                    ((Holder) holder).arriveDate = getTextView(R.id.tvArriveStationDate, convertView);
                    ((Holder) holder).airPlanePrice = getTextView(R.id.tvAirplanePrice, convertView);
                    ((Holder) holder).tvTimeInRoad = getTextView(R.id.tvTimeInRoad, convertView);
                    ((Holder) holder).textViewTransplantation = getTextView(R.id.textViewTransplantation, convertView);
                    ((Holder) holder).textViewDepartC = getTextView(R.id.textViewDepartC, convertView);
                    ((Holder) holder).textViewArriveC = getTextView(R.id.textViewArriveC, convertView);
                    ((Holder) holder).departTimeBack = getTextView(R.id.tvDepartStationTimeBack, convertView);
                    ((Holder) holder).arriveTimeBack = getTextView(R.id.tvArriveStationTimeBack, convertView);
                    ((Holder) holder).departDateBack = getTextView(R.id.tvDepartStationDateBack, convertView);
                    ((Holder) holder).arriveDateBack = getTextView(R.id.tvArriveStationDateBack, convertView);
                    ((Holder) holder).tvTimeInRoadBack = getTextView(R.id.tvTimeInRoadBack, convertView);
                    ((Holder) holder).textViewTransplantationBack = getTextView(R.id.textViewTransplantationBack, convertView);
                    ((Holder) holder).textViewDepartCBack = getTextView(R.id.textViewDepartCBack, convertView);
                    ((Holder) holder).textViewArriveCBack = getTextView(R.id.textViewArriveCBack, convertView);
                    holder.checkIn = (CheckBox) convertView.findViewById(R.id.cbCheckin);
                    holder.buyTicketButton = (TextView) convertView.findViewById(R.id.buyTicketButton);
                    holder.actionCheckIn = (LinearLayout) convertView.findViewById(R.id.actionCheckin);
                    holder.textViewEventName = (TextView) convertView.findViewById(R.id.textViewEventName);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();

                }
                break;
            default:
                // getItemViewType only returns the two constants above, so this branch is not
                // reached.
                throw new IllegalArgumentException();
        }
        // Runs on every bind, for new and reused views, so the holder's views are refilled for the
        // current position.
        populate(holder, position);

        return convertView;
    }

    private TextView getTextView(int id, View content) {
        return (TextView) content.findViewById(id);
    }

    public void setCheckInListener(IAirPlaneCheckin checkInListener) {
        this.checkInListener = checkInListener;
    }

    /**
     * An empty or null route list clears the name, price and date fields.
     */
    public void populate(final HolderBase holder, final int position) {
        final Flight flight = values.get(position);
        if (null != flight.getRoutes() && !flight.getRoutes().isEmpty()) {
            Flight.Routes route = flight.getRoutes().get(0);
            holder.airName.setText(String.format("%s - %s", route.getDepartureCityName(), route.getArrivalCityName()));

            // The USD amount, turned to text with String.valueOf, is put into the
            // transport_price_grn format string; a getUsd of 120.5 becomes the argument "120.5".
            String format = context.getResources().getString(R.string.transport_price_grn);


            String floatPrice = String.valueOf(flight.getPrice().getUsd());
            String price = String.format(format, floatPrice);
            holder.airPlanePrice.setText(price);
            initAirPlane(holder, route);
            // The two-route layout also fills the return fields from the second route; any routes
            // after the second are not shown.
            if (getItemViewType(position) == MULTY_AIR_PLANE_ITEM) {
                initAirPlaneBackWay((Holder) holder, flight.getRoutes().get(1));
            }


        } else {
            holder.airName.setText("");
            holder.airPlanePrice.setText("");
            setDefaultValueOfDate(holder);
        }

        // A new listener is built on each bind and captures position, holder and flight, so a
        // click acts on the row as it is bound now.
        if (holder.checkIn != null) {
            holder.checkIn.setOnClickListener(getCheckedInListener(position, holder, flight));
        }

        if (holder.airPlaneItem != null) {
            holder.airPlaneItem.setOnClickListener(getOnItemClickListener(position));
        }
        if (holder.checkIn != null) {
            // The checked state comes from a database query on every bind, not from the view, so a
            // recycled row does not keep the previous flight's state.
            if (isCheckedInOnAirPlane(flight.getFlight_id())) {
                holder.checkIn.setChecked(true);
                checkedInOnFlight(holder);
            } else {
                holder.checkIn.setChecked(false);
                notCheckedInOnFlight(holder);
            }
        }

        // Both conditions are needed: the start time must not have passed and isRussiaTickets must
        // be set. The button then posts RussiaAirPlaneTicketEvent and is made visible.
        if (checkTimeAvailable(flight.getStartTime()) && isRussiaTickets) {
            holder.buyTicketButton.setText(context.getResources().getString(R.string.tickets_on_ozon_travel));
            holder.buyTicketButton.setOnClickListener(getOnRussiaTicketClickListener());
            setAvailableRussiaTickets(holder, true);
        } else {
            // Otherwise the button posts an ItemClickEvent, the same event as a row click; its
            // visibility is not changed here.
            holder.buyTicketButton.setOnClickListener(getOnItemClickListener(position));
        }

    }

    /**
     * When the flight has not started, sets the checkbox from the first route's check-in id: 0
     * means not checked in, and any other id means checked in. For a started flight the box is
     * left alone and 0 is returned.
     */
    private int configCheckinPlaceTable(HolderBase holder, Flight flight) {
        int checkinId = 0;
        if (checkTimeAvailable(flight.getStartTime())) {
            checkinId = actionCheckIn(flight);
            if (checkinId == 0) {
                holder.checkIn.setChecked(false);
                notCheckedInOnFlight(holder);
            } else {
                holder.checkIn.setChecked(true);
                checkedInOnFlight(holder);
            }
        }
        return checkinId;
    }

    /**
     * Returns the check-in id of the first route, or 0 when the flight is null or has no routes.
     */
    private int actionCheckIn(Flight flight) {
        int i = 0;
        if (null != flight) {
            List<Flight.Routes> routes = flight.getRoutes();
            if (null != routes && routes.size() != 0) {
                i = flight.getRoutes().get(0).getCheckinId();
            }
        }
        return i;
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space in the layout; the Boolean is also
     * stored as the view's tag.
     */
    private void setAvailableRussiaTickets(HolderBase holder, boolean isTicketsAvailable) {
        int buttonVisibility;
        if (isTicketsAvailable) {
            buttonVisibility = View.VISIBLE;
        } else {
            buttonVisibility = View.INVISIBLE;
        }
        holder.buyTicketButton.setVisibility(buttonVisibility);
        holder.buyTicketButton.setTag(isTicketsAvailable);
    }

    /**
     * Checked look: checkbox on, btn_checkin_event background and white label text. Both populate
     * and the click listener call it, so both paths style the row the same way.
     */
    private void checkedInOnFlight(HolderBase holder) {
        holder.checkIn.setChecked(true);
        holder.actionCheckIn.setBackgroundResource(R.drawable.btn_checkin_event);
        holder.textViewEventName.setTextColor(context.getResources().getColor(android.R.color.white));
    }

    private void notCheckedInOnFlight(HolderBase holder) {
        holder.checkIn.setChecked(false);
        holder.actionCheckIn.setBackgroundResource(R.drawable.btn_checout_event);
        holder.textViewEventName.setTextColor(context.getResources().getColor(R.color.button_blue_state_disable));
    }

    /**
     * departTime is in seconds since the epoch, and the clock is cut to whole seconds before
     * comparing. Equal values still count as available: a start time of 1000 with the clock at
     * 1000999 ms gives 1000 <= 1000.
     */
    private boolean checkTimeAvailable(long departTime) {
        return (System.currentTimeMillis() / MILLIS) <= departTime;
    }

    private View.OnClickListener getOnRussiaTicketClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RussiaAirPlaneTicketEvent());
            }
        };
    }

    private View.OnClickListener getOnItemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time tells the subscriber which row was clicked.
                EventBus.getDefault().post(new ItemClickEvent(position));
            }
        };
    }

    /**
     * Toggles check-in based on the database state at click time, not on the checkbox state. A
     * stored check-in is removed through deleteCheckin; otherwise checkin is called with a new
     * record and the flight. The row style changes before the listener is called.
     */
    private View.OnClickListener getCheckedInListener(final int position, final HolderBase holder, final Flight flight) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInListener != null) {
                    AirPlaneCheckin planeCheckin = createPlaneCheckin(position);
                    if (isCheckedInOnAirPlane(flight.getFlight_id())) {
                        notCheckedInOnFlight(holder);
                        planeCheckin.setFlightId(flight.getFlight_id());
                        checkInListener.deleteCheckin(planeCheckin);
                    } else {
                        checkedInOnFlight(holder);
                        checkInListener.checkin(planeCheckin, flight);
                    }

                }
            }
        };
    }


    /**
     * Looks up the first AirPlaneCheckin whose flight column equals flightId. A SQLException is
     * swallowed and reads as not checked in.
     */
    private boolean isCheckedInOnAirPlane(String flightId) {
        boolean isCheckedIn = false;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            AirPlaneCheckin airPlaneCheckin = helper.getAirPlaneCheckinDao().queryBuilder().where().eq("flight", flightId).queryForFirst();
            isCheckedIn = airPlaneCheckin != null;

        } catch (SQLException e) {

        }
        return isCheckedIn;
    }

    /**
     * Needs a flight with at least one route, since it copies the first route's segments. Only the
     * first route's segments are stored, even for two-route flights.
     */
    private AirPlaneCheckin createPlaneCheckin(int position) {
        Flight plane = getItem(position);
        AirPlaneCheckin airPlaneChecking = new AirPlaneCheckin();
        airPlaneChecking.setFlightId(plane.getFlight_id());
        airPlaneChecking.setSupperlier(plane.getValidating_supplier());
        airPlaneChecking.setSegments(plane.getRoutes().get(0).getSegments());
        return airPlaneChecking;
    }

    /**
     * Fills the outbound fields from one route: the city names, the duration through
     * getTimeInRoad, and the times and transfer text from SegmentsUtils.getAirPlaneTimeLine.
     */
    private void initAirPlane(HolderBase holder, Flight.Routes route) {
        holder.textViewDepartC.setText(route.getDepartureCityName());
        holder.textViewArriveC.setText(route.getArrivalCityName());
        int durationTime = route.getDuration();
        holder.tvTimeInRoad.setText(getTimeInRoad(durationTime));
        // Indices 0, 1 and 2 are used as departure time, arrival time and transfer text. The two
        // times must match df's pattern, or getHour and getDate return empty text.
        String[] values = SegmentsUtils.getAirPlaneTimeLine(route.getSegments());
        String departTime = values[0];
        String arriveTime = values[1];
        String segmentStation = values[2];
        holder.departTime.setText(getHour(departTime));
        holder.arriveTime.setText(getHour(arriveTime));
        holder.departDate.setText(getDate(departTime));
        holder.arriveDate.setText(getDate(arriveTime));
        holder.textViewTransplantation.setText(segmentStation);

    }

    /**
     * Same steps as initAirPlane, written to the return-leg fields of the two-route Holder.
     */
    private void initAirPlaneBackWay(Holder holder, Flight.Routes route) {
        holder.textViewDepartCBack.setText(route.getDepartureCityName());
        holder.textViewArriveCBack.setText(route.getArrivalCityName());
        int durationTime = route.getDuration();
        holder.tvTimeInRoadBack.setText(getTimeInRoad(durationTime));
        String[] values = SegmentsUtils.getAirPlaneTimeLine(route.getSegments());
        String departTime = values[0];
        String arriveTime = values[1];
        String segmentStation = values[2];
        holder.departTimeBack.setText(getHour(departTime));
        holder.arriveTimeBack.setText(getHour(arriveTime));
        holder.departDateBack.setText(getDate(departTime));
        holder.arriveDateBack.setText(getDate(arriveTime));
        holder.textViewTransplantationBack.setText(segmentStation);
    }


    /**
     * Parses with df and re-formats with hourFormant. The Calendar only carries the parsed instant
     * to getTimeInMillis, so its US locale does not change the output. A parse failure prints the
     * stack trace and returns an empty string.
     */
    private String getHour(String time) {
        String formattedHour;
        try {
            Date result = df.parse(time);
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(result);
            formattedHour = hourFormant.format(calendar.getTimeInMillis());
        } catch (ParseException e) {
            e.printStackTrace();
            formattedHour = "";
        }

        return formattedHour;
    }

    /**
     * Same parsing as getHour, but formatted with dateFormat, so a string for day 05 becomes "05"
     * followed by the month abbreviation in the user's locale.
     */
    private String getDate(String time) {
        String formattedHour;
        try {
            Date result = df.parse(time);
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(result);
            formattedHour = dateFormat.format(calendar.getTimeInMillis());
        } catch (ParseException e) {
            e.printStackTrace();
            formattedHour = "";
        }

        return formattedHour;
    }

    /**
     * Clears only the four date and time fields; the other row fields keep their text.
     */
    private void setDefaultValueOfDate(HolderBase holder) {
        holder.arriveDate.setText("");
        holder.arriveTime.setText("");
        holder.departDate.setText("");
        holder.departTime.setText("");
    }

    /**
     * The duration is in minutes. Example: 135 gives 2 hours; MINUTES.toSeconds(2) is 2 * 60 = 120,
     * the hours in minutes, so 135 - 120 = 15 and the output is "2h 15m".
     */
    private String getTimeInRoad(long dutation) {
        long hours = TimeUnit.MINUTES.toHours(dutation);
        long tempSec = dutation - TimeUnit.MINUTES.toSeconds(hours);
        long minute = TimeUnit.MINUTES.toMinutes(tempSec);
        return hours + "h" + " " + minute + "m";
    }

    /**
     * Sorts ascending by getStartTime using its compareTo. Collections.sort is stable, so flights
     * with equal start times keep their incoming order.
     */
    private void sortAirPlanes() {
        Collections.sort(values, new Comparator<Flight>() {
                    public int compare(Flight f1, Flight f2) {
                        return f1.getStartTime().compareTo(f2.getStartTime());
                    }
                }
        );
    }

    public void setIsRussiaTickets(boolean isRussiaTickets) {
        this.isRussiaTickets = isRussiaTickets;
    }

    /**
     * Views of the single-route row, and the base for the two-route Holder; populate works only
     * through this type.
     */
    static class HolderBase {
        TextView airName;
        TextView departTime;
        TextView arriveTime;
        TextView departDate;
        TextView arriveDate;
        TextView airPlanePrice;
        TextView tvTimeInRoad;
        TextView buyTicketButton, textViewEventName;

        CheckBox checkIn;

        TextView textViewTransplantation;
        TextView textViewDepartC;
        TextView textViewArriveC;
        LinearLayout layoutPeoples;
        LinearLayout airPlaneItem;

        LinearLayout actionCheckIn;
    }

    /**
     * Adds the return-leg views of the two-route layout.
     */
    static class Holder extends HolderBase {
        TextView departTimeBack;
        TextView arriveTimeBack;
        TextView departDateBack;
        TextView arriveDateBack;
        TextView tvTimeInRoadBack;
        /**
         * Hides HolderBase.airPlaneItem. populate reads the field through a HolderBase reference,
         * so it sees the base field, not this one.
         */
        LinearLayout airPlaneItem;
        TextView textViewTransplantationBack;
        TextView textViewDepartCBack;
        TextView textViewArriveCBack;
    }
}
