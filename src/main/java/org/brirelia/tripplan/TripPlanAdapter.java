/*
 * Backs a trip plan list view with an ordered, mutable list of rows: outbound transport, hotel,
 * event and return transport placeholders, plus taxi rows that can be shown just above and below a
 * row. Each row's button stores its position in clickedItemPosition and passes the click to an add
 * or edit listener; new data comes back through addTripItem, addEvent, addHotel or addTransport,
 * which overwrite a matching row while carrying over its taxi links and visibility.
 * navigateTaxiItems inserts or removes a row's two taxi rows, and the delete methods put a fresh
 * placeholder back. Every mutator except addTaxi ends in notifyDataSetChanged.
 */
package org.brirelia.tripplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.tripplan.model.ITripTaxi;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;

public class TripPlanAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Shared "dd MMM HH:mm" formatter for transport departure times; SimpleDateFormat is not
     * thread-safe, so use it only on the thread that binds views.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Rows in display order; indices here are adapter positions, so inserting or removing taxi
     * rows shifts every later row.
     */
    private LinkedList<TripPlanSortType> tripPlanList;

    private AddTripItemListener addTripItemListener;
    private EditTripItemListener editTripItemListener;

    /**
     * Position of the row whose button was last clicked; getClickedItem, addTripItem, addEvent and
     * addHotel read it, and it starts at 0, the first row.
     */
    private int clickedItemPosition = 0;

    /**
     * Open event and profile captured once at construction; the default placeholders take their
     * cities from these, and only populateEvent reads the open event again on each bind.
     */
    private final Event event;
    private final Profile profile;


    public TripPlanAdapter(final Context context) {
        dateFormat = new SimpleDateFormat("dd MMM HH:mm", UserPreferences.getLocale());
        event = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
        profile = ((ProfileProxy) Model.instance().getProxy("profile.proxy")).getProfile();
        this.context = context;
        tripPlanList = new LinkedList<>();
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last because the placeholder builders read context, event and profile set above.
        initDefaultTripPlan();
    }

    /**
     * Turns the transport at position back into a placeholder: the row is marked unavailable, then
     * addTransport replaces the first transport row with the default's isBefore by the fresh
     * default, keeping that row's taxis and taxi visibility.
     */
    public void deleteTransoprt(int position) {
        TripPlanTransport tripPlanTransport = getDefaultTransportFrom();
        // Below position 2 the row is taken as the outbound leg (isBefore 1): in the default list
        // it sits at 0, or at 1 once its taxi rows are shown; any other position gets the
        // return-leg default (isBefore 0).
        if (position < 2)
            tripPlanTransport = getDefaultTransportTo();
        ((TripPlanTransport) tripPlanList.get(position)).setIsAvailable(false);
        addTransport(tripPlanTransport);
    }

    /**
     * Marks the hotel at position unavailable, then addHotel puts a default hotel in place of the
     * first hotel row, keeping that row's taxis; its taxi visibility comes from the clicked row.
     */
    public void deleteHotel(int position) {
        TripPlanHotel tripPlanHotel = getDefaultHotel();
        ((TripPlanHotel) tripPlanList.get(position)).setIsAvailable(false);
        addHotel(tripPlanHotel);
    }

    /**
     * Replaces the taxi row at position with a fresh placeholder and links the parent to it.
     * before is 1 for a taxi above its parent, so the parent is at position + 1, and 0 for one
     * below, parent at position - 1. Example: with taxiTo, hotel, taxiFrom at 2, 3, 4,
     * deleteTaxi(4, 0) calls setTaxiFrom on the hotel at 3. Any other value of before replaces the
     * row with no parent link.
     */
    public void deleteTaxi(int position, int before) {
        TripPlanTaxi taxi = createTaxiItem();
        taxi.setIsBefore(before);

        if (before == 1) {
            ((ITripTaxi) tripPlanList.get(position + 1)).setTaxiTo(taxi);
            taxi.setParentType(tripPlanList.get(position + 1).getTripPlanType());
        }
        if (before == 0) {
            ((ITripTaxi) tripPlanList.get(position - 1)).setTaxiFrom(taxi);
            taxi.setParentType(tripPlanList.get(position - 1).getTripPlanType());
        }
        tripPlanList.set(position, taxi);
        notifyDataSetChanged();
    }

    /**
     * Replaces the row without calling notifyDataSetChanged, so the view shows the change only on
     * its next refresh.
     */
    public void addTaxi(int position, TripPlanTaxi tripPlanTaxi) {
        tripPlanList.set(position, tripPlanTaxi);
    }

    @Override
    public int getCount() {
        return tripPlanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's type code, read on each call; getView dispatches on it and
        // ItemClickListener passes it to the add listener.
        return tripPlanList.get(position).getTripPlanType();
    }

    public TripPlanSortType getClickedItem() {
        // Null when clickedItemPosition is now past the end of the list, since getItem returns
        // null there.
        return (TripPlanSortType) getItem(clickedItemPosition);
    }

    @Override
    public Object getItem(int position) {
        // Null for a position at or beyond the end; a negative position reaches LinkedList.get,
        // which throws IndexOutOfBoundsException.
        return tripPlanList.size() > position ? tripPlanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes when taxi rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row type inflates the same list_trip_item layout, so a recycled view can be
        // rebound to any type.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_trip_item, parent, false);
        }

        // 1 - event, 2 - hotel, 3 - transport, 5 - taxi
        switch (getItemViewType(position)) {
            case 1:
                populateEvent(convertView, position);
                break;
            case 2:
                populateHotel(convertView, position);
                break;
            case 3:
                populateTransport(convertView, position);
                break;
            case 5:
                populateTaxi(convertView, position);
                break;
            // Other type codes leave the recycled view as it was.
            default:
        }
        return convertView;
    }

    /**
     * Appends after the rows already present, including the four placeholders from construction;
     * nothing is deduplicated.
     */
    public void addTripPlanList(final List<TripPlanSortType> tripPlanList) {
        this.tripPlanList.addAll(tripPlanList);
        notifyDataSetChanged();
    }

    /**
     * Puts the new item in place of the clicked row, carrying over that row's taxi links and
     * visibility so its shown taxi rows stay attached. Both the old row and the new item must
     * implement ITripTaxi, or the casts throw ClassCastException.
     */
    public void addTripItem(final TripPlanSortType tripPlanItem) {
        ITripTaxi oldTaxi = (ITripTaxi) tripPlanList.get(clickedItemPosition);
        ((ITripTaxi) tripPlanItem).setTaxiTo(oldTaxi.getTaxiTo());
        ((ITripTaxi) tripPlanItem).setTaxiFrom(oldTaxi.getTaxiFrom());
        ((ITripTaxi) tripPlanItem).setTripTaxiVisibility(oldTaxi.isTaxiVisible());
        tripPlanList.set(clickedItemPosition, tripPlanItem);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first row with the event's type code and takes that row's taxis; the visibility
     * flag is read from the clicked row, which is the same row when the click came from the event.
     * With no matching row only the refresh happens.
     */
    public void addEvent(final TripPlanEvent event) {
        if (event != null) {
            boolean isTaxiAvailable = ((ITripTaxi) tripPlanList.get(clickedItemPosition)).isTaxiVisible();
            event.setTripTaxiVisibility(isTaxiAvailable);
            for (int i = 0; i < getCount(); i++)
                if (((TripPlanSortType) getItem(i)).getTripPlanType() == event.getTripPlanType()) {
                    event.setTaxiTo(((ITripTaxi) getItem(i)).getTaxiTo());
                    event.setTaxiFrom(((ITripTaxi) getItem(i)).getTaxiFrom());
                    tripPlanList.set(i, event);
                    break;
                }
            notifyDataSetChanged();
        }
    }

    /**
     * Same replacement as addEvent, keyed on the hotel type: first matching row, that row's taxis,
     * the clicked row's visibility.
     */
    public void addHotel(final TripPlanHotel hotel) {
        if (hotel != null) {
            boolean isTaxiAvailable = ((ITripTaxi) tripPlanList.get(clickedItemPosition)).isTaxiVisible();
            hotel.setTripTaxiVisibility(isTaxiAvailable);
            for (int i = 0; i < getCount(); i++)
                if (((TripPlanSortType) getItem(i)).getTripPlanType() == hotel.getTripPlanType()) {
                    hotel.setTaxiTo(((ITripTaxi) getItem(i)).getTaxiTo());
                    hotel.setTaxiFrom(((ITripTaxi) getItem(i)).getTaxiFrom());
                    tripPlanList.set(i, hotel);
                    break;
                }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first transport row with the same isBefore, so an outbound (1) and a return (0)
     * transport never overwrite each other; on the default list a transport with isBefore 0
     * matches index 3, not 0. Unlike addEvent, visibility comes from the replaced row itself.
     */
    public void addTransport(final TripPlanTransport transport) {
        if (transport != null) {
            for (int i = 0; i < getCount(); i++) {
                if (((TripPlanSortType) getItem(i)).getTripPlanType() == transport.getTripPlanType())
                    if (((TripPlanTransport) getItem(i)).getIsBefore() == transport.getIsBefore()) {
                        ITripTaxi oldTaxi = (ITripTaxi) getItem(i);
                        // taxis that came with the transport stay; one without takes the row's
                        if (transport.getTaxiTo() == null && transport.getTaxiFrom() == null) {
                            transport.setTaxiTo(oldTaxi.getTaxiTo());
                            transport.setTaxiFrom(oldTaxi.getTaxiFrom());
                        }
                        transport.setTripTaxiVisibility(oldTaxi.isTaxiVisible());
                        tripPlanList.set(i, transport);
                        break;
                    }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the two taxi rows around the item at position. Placeholders are created and
     * stored on the item the first time, so the same objects are later removed. Example: [dep,
     * hotel, event, arr] with navigateTaxiItems(1) becomes [dep, taxiTo, hotel, taxiFrom, event,
     * arr], and calling it on the hotel, now at 2, restores the first list.
     */
    public void navigateTaxiItems(final int position) {
        TripPlanSortType tripType = (TripPlanSortType) getItem(position);
        // taxi items (type 5) have no taxi of their own
        if (tripType.getTripPlanType() != 5) {
            ITripTaxi tripTaxi = (ITripTaxi) getItem(position);
            TripPlanTaxi taxiTo = tripTaxi.getTaxiTo();

            TripPlanTaxi taxiFrom = tripTaxi.getTaxiFrom();

            if (taxiTo == null) {
                taxiTo = createTaxiItem();
                taxiTo.setParentType(tripType.getTripPlanType());
                // isBefore 1 marks a taxi shown above its parent and 0 one below; deleteTaxi uses
                // this to find the parent row.
                taxiTo.setIsBefore(1);
                tripTaxi.setTaxiTo(taxiTo);
            }

            if (taxiFrom == null) {
                taxiFrom = createTaxiItem();
                taxiFrom.setParentType(tripType.getTripPlanType());
                taxiFrom.setIsBefore(0);
                tripTaxi.setTaxiFrom(taxiFrom);
            }
            if (tripTaxi.isTaxiVisible()) {
                // remove(Object) drops the first equal element, so this depends on the item still
                // holding the taxi objects that were inserted.
                tripPlanList.remove(taxiTo);
                tripPlanList.remove(taxiFrom);
                tripTaxi.setTripTaxiVisibility(false);
            } else {
                // Inserting at position pushes the item to position + 1, so position + 2 is
                // directly after it.
                tripPlanList.add(position, taxiTo);
                tripPlanList.add(position + 2, taxiFrom);
                tripTaxi.setTripTaxiVisibility(true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Created per bind with the row's availability and position at that moment; after
     * notifyDataSetChanged the visible rows are rebound with fresh listeners.
     */
    final class ItemClickListener implements View.OnClickListener {

        private boolean isAvailable;
        private int position;

        public ItemClickListener(boolean isAvailable, int position) {
            this.isAvailable = isAvailable;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tripPlanButton:
                    // Stored before dispatch so the handlers, and a later addTripItem, addEvent or
                    // addHotel, act on this row.
                    clickedItemPosition = position;
                    // Filled rows go to the edit listener with the clicked view; placeholders go
                    // to the add listener with the row's current type code.
                    if (isAvailable)
                        editTripItem(position, v);
                    else
                        addTripItem(getItemViewType(position), position);
                    break;
                default:
                    break;
            }
        }
    }


    public void setAddTripItemListener(final AddTripItemListener addTripItemListener) {
        this.addTripItemListener = addTripItemListener;
    }

    public void setEditTripItemListener(final EditTripItemListener editTripItemListener) {
        this.editTripItemListener = editTripItemListener;
    }

    /**
     * Receives clicks on placeholder rows; while no listener is set those clicks do nothing, as
     * with the edit listener.
     */
    public interface AddTripItemListener {

        public void addTripItem(final int type, final int position);
    }

    public interface EditTripItemListener {
        public void editTripItem(final int position, final View v);
    }

    /**
     * A booked taxi shows name, info and the action icon; a placeholder shows its name with the
     * add icon and leaves infoBloc as the layout or an earlier bind left it.
     */
    private void populateTaxi(View convertView, int position) {
        TripPlanTaxi taxi = (TripPlanTaxi) getItem(position);
        ImageView tripPlanButton = (ImageView) convertView.findViewById(R.id.tripPlanButton);
        View.OnClickListener clickListener = new ItemClickListener(taxi.isAvailable(), position);
        tripPlanButton.setOnClickListener(clickListener);

        if(taxi.isAvailable()) {
            ((TextView)convertView.findViewById(R.id.title)).setText(taxi.getName());
            ((TextView)convertView.findViewById(R.id.infoBloc)).setText(taxi.getInfo());
            tripPlanButton.setImageResource(R.drawable.tripplan_action);
        } else {
            ((TextView)convertView.findViewById(R.id.title)).setText(taxi.getName());
            tripPlanButton.setImageResource(R.drawable.add_event_icon);
        }
    }

    private void populateTransport(View convertView, int position) {
        TripPlanTransport transport = (TripPlanTransport) getItem(position);
        ImageView tripPlanButton = (ImageView) convertView.findViewById(R.id.tripPlanButton);
        View.OnClickListener clickListener = new ItemClickListener(transport.isAvailable(), position);
        tripPlanButton.setOnClickListener(clickListener);

        // The title is "from - to", using the departure or arrival station name instead when from
        // or to is the empty string.
        if(transport.isAvailable()) {
            ((TextView)convertView.findViewById(R.id.title)).setText(String.format("%s - %s", !"".equals(transport.getFrom()) ? transport.getFrom() : transport.getDepart_station(),
                    !"".equals(transport.getTo()) ? transport.getTo() : transport.getArrive_station()));
            tripPlanButton.setImageResource(R.drawable.tripplan_action);
            // Departure time is in epoch seconds; when it is 0 or less, infoBloc is not set.
            if (transport.getDepart_time() > 0) {
                // Casting before multiplying keeps the product in long arithmetic; as an int
                // product, any value above 2,147,483 seconds would overflow.
                String time = dateFormat.format(new Date((long)transport.getDepart_time() * 1000));
                StringBuilder b = new StringBuilder(time);
                // With a carriage set, ", wagon 7, seat-12" style text is appended after the
                // formatted time.
                if (transport.getCarriage() != null && transport.getCarriage() != null)
                    b.append(", ").append("wagon ").
                            append(transport.getCarriage()).
                            append(", seat-").append(transport.getSeat());
                ((TextView)convertView.findViewById(R.id.infoBloc)).setText(b.toString());
            }
        } else {
            ((TextView)convertView.findViewById(R.id.title)).setText(transport.getArrive_station());
            // For a placeholder the title is arrive_station, which the default builders fill with
            // a label string, and infoBloc shows the from and to cities.
            tripPlanButton.setImageResource(R.drawable.add_event_icon);
            ((TextView)convertView.findViewById(R.id.infoBloc)).setText(String.format("%s - %s", transport.getFrom(), transport.getTo()));
        }
    }

    private void populateHotel(View convertView, int position) {
        TripPlanHotel hotel = (TripPlanHotel) getItem(position);
        ImageView tripPlanButton = (ImageView) convertView.findViewById(R.id.tripPlanButton);
        View.OnClickListener clickListener = new ItemClickListener(hotel.isAvailable(), position);
        tripPlanButton.setOnClickListener(clickListener);

        if (hotel.isAvailable()) {
            ((TextView)convertView.findViewById(R.id.title)).setText(hotel.getName());
            tripPlanButton.setImageResource(R.drawable.tripplan_action);
            // In and out dates are epoch seconds, shown as "dd MMM - dd MMM", with the city
            // appended unless it is the literal "unknown"; the title is set to the hotel name in
            // both branches.
            if (hotel.getIn_date() > 0) {
                SimpleDateFormat dFormat = new SimpleDateFormat("dd MMM", UserPreferences.getLocale());
                String time = dFormat.format(new Date((long)hotel.getIn_date() * 1000));
                time = time + " - " + dFormat.format(new Date((long)hotel.getOut_date() * 1000));
                if (!hotel.getCity().equals("unknown"))
                    time = time + ", " + hotel.getCity();
                ((TextView)convertView.findViewById(R.id.infoBloc)).setText(time);
            }
        } else {
            ((TextView)convertView.findViewById(R.id.infoBloc)).setText(hotel.getCity());
            // A placeholder shows its city, which getDefaultHotel set to the open event's city or
            // "".
            tripPlanButton.setImageResource(R.drawable.add_event_icon);
        }
        ((TextView)convertView.findViewById(R.id.title)).setText(hotel.getName());
    }

    /**
     * Title and start date come from the event open in the event proxy, read again on each bind,
     * not from the TripPlanEvent row; with no open event neither is set, and the row only decides
     * the icon.
     */
    private void populateEvent(View convertView, int position) {
        TripPlanEvent event = (TripPlanEvent) getItem(position);
        Event openEvent = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
        ImageView tripPlanButton = (ImageView) convertView.findViewById(R.id.tripPlanButton);
        View.OnClickListener clickListener = new ItemClickListener(event.isAvailable(), position);
        tripPlanButton.setOnClickListener(clickListener);

        if (event.isAvailable()) {
            tripPlanButton.setImageResource(R.drawable.tripplan_action);

            SimpleDateFormat dFormat = new SimpleDateFormat("dd MMM HH:mm", UserPreferences.getLocale());
            if (openEvent != null) {
                // The 1000L literal turns epoch seconds into milliseconds in long arithmetic.
                String time = dFormat.format(new Date(openEvent.getStartDate() * 1000L));
                ((TextView) convertView.findViewById(R.id.infoBloc)).setText(time);
            }
        } else {
            tripPlanButton.setImageResource(R.drawable.add_event_icon);
        }

        if (openEvent != null)
            ((TextView) convertView.findViewById(R.id.title)).setText(openEvent.getName());
    }

    /**
     * Init default list items
     */
    private void initDefaultTripPlan() {
        TripPlanTransport depTransport = getDefaultTransportTo();

        TripPlanHotel hotel = getDefaultHotel();

        TripPlanEvent event = getDefaultEvent();

        TripPlanTransport arrTransport = getDefaultTransportFrom();

        // Resulting positions are outbound transport 0, hotel 1, event 2, return transport 3;
        // deleteTransoprt's position test assumes the outbound leg comes first.
        tripPlanList.add(depTransport);
        tripPlanList.add(hotel);
        tripPlanList.add(event);
        tripPlanList.add(arrTransport);
    }

    private TripPlanEvent getDefaultEvent() {
        TripPlanEvent event = new TripPlanEvent();
        event.setName(context.getResources().getString(R.string.default_event_name));
        event.setIsAvailable(false);
        return event;
    }

    /**
     * With no open event at construction the city is "", so a placeholder hotel shows an empty
     * infoBloc.
     */
    private TripPlanHotel getDefaultHotel() {
        TripPlanHotel hotel = new TripPlanHotel();
        hotel.setName(context.getResources().getString(R.string.default_hotel_name));
        if (event != null)
            hotel.setCity(event.getCity());
        else
            hotel.setCity("");
        hotel.setIsAvailable(false);
        return hotel;
    }

    /**
     * Return-leg placeholder (isBefore 0) from the event's city to the profile city, or to the
     * default city string when the profile has no non-empty city; with no open event, from keeps
     * the value the new object starts with.
     */
    private TripPlanTransport getDefaultTransportFrom() {
        TripPlanTransport arrTransport = new TripPlanTransport();
        arrTransport.setArrive_station(context.getResources().getString(R.string.default_transport_from));
        if (event != null)
            arrTransport.setFrom(event.getCity());
        if (profile != null && profile.getCity() != null && !profile.getCity().equals(""))
            arrTransport.setTo(profile.getCity());
        else
            arrTransport.setTo(context.getResources().getString(R.string.default_city_from_name));

        arrTransport.setIsAvailable(false);
        arrTransport.setIsBefore(0);
        return arrTransport;
    }

    /**
     * Outbound placeholder (isBefore 1) from the profile city, or the default city string, to the
     * event's city. With no open event it returns a bare TripPlanTransport whose isBefore and
     * availability are whatever that class starts with.
     */
    private TripPlanTransport getDefaultTransportTo() {
        TripPlanTransport depTransport = new TripPlanTransport();
        if (event != null) {
            depTransport.setArrive_station(context.getResources().getString(R.string.default_transport_to));
            depTransport.setTo(event.getCity());
            if (profile != null && profile.getCity() != null && !profile.getCity().equals(""))
                depTransport.setFrom(profile.getCity());
            else
                depTransport.setFrom(context.getResources().getString(R.string.default_city_from_name));

            depTransport.setIsAvailable(false);
            depTransport.setIsBefore(1);
        }
        return depTransport;
    }

    /**
     * Unavailable taxi placeholder; callers set its parent type and isBefore.
     */
    private TripPlanTaxi createTaxiItem() {
        TripPlanTaxi tripPlanTaxi = new TripPlanTaxi();
        tripPlanTaxi.setName(context.getResources().getString(R.string.default_taxi_name));
        tripPlanTaxi.setInfo(context.getResources().getString(R.string.default_taxi_description));
        tripPlanTaxi.setIsAvailable(false);
        return tripPlanTaxi;
    }

    private void addTripItem(int type, int position) {
        if(addTripItemListener != null) {
            addTripItemListener.addTripItem(type, position);
        }
    }

    private void editTripItem(int position, View v) {
        if(editTripItemListener != null) {
            editTripItemListener.editTripItem(position, v);
        }
    }
}
