/*
 * Binds a mixed list of train and flight search results to list rows, choosing one of three row
 * layouts for each item and filling it from that item's data. getView asks getItemViewType for the
 * layout, reuses or inflates the row with its cached view holder, then calls populate, which
 * dispatches on the item's transport type to the train filler or the flight filler. Train rows
 * show times, per-class seat counts and a check-in toggle that calls CheckinService. Flight rows
 * show one or two routes and a checkbox whose changes go to the IAirPlaneCheckin callback. The
 * item list, the two station names and the Russia-tickets flag are adapter state read at every
 * bind, so a setter only affects rows bound after it runs.
 */
package org.brirelia.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.people.ProfileLinearLayout;
import org.brirelia.transport.api.WagonLight;
import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.transport.events.RussiaAirPlaneTicketEvent;
import org.brirelia.transport.events.RussiaTrainTicketEvent;
import org.brirelia.transport.fragments.IAirPlaneCheckin;
import org.brirelia.transport.fragments.ITransportType;
import org.brirelia.utils.L;
import org.brirelia.utils.SegmentsUtils;

/**
 * Each row is one of three kinds keyed by the constants below. values holds the items in display
 * order; it only grows through updateTransports and is only reordered by sort.
 */
public class AllTransportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept as an Activity rather than a plain Context because the trip dialog sets a result on it
     * and finishes it.
     */
    private Activity context;
    
    /**
     * Station names are shown on every train row instead of per-train stations, and are passed to
     * CheckinService on check-in; they are read at bind or click time, so the setters take effect
     * on later rows.
     */
    private String departStationPassenger;
    private String arriveStationPassenger;

    /**
     * Built in the constructor with a reference back to this adapter; every train check-in and
     * checkout click goes through this one instance.
     */
    private CheckinService checkinService;

    /**
     * View-type ids returned by getItemViewType and switched on in getView to pick the layout and
     * holder class.
     */
    private static final int TRAIN = 0;
    private static final int SINGLE_AIR_PLANE_ITEM = 1;
    private static final int MULTY_AIR_PLANE_ITEM = 2;
    
    /**
     * Stays false until setIsRussiaTickets is called. When true and the departure is still ahead,
     * rows show a single ticket button that posts an EventBus event instead of the seat table.
     */
    private boolean isRussiaTickets;

    /**
     * May be null; the flight checkbox listener checks for null before each call, so a null
     * callback just ignores the taps.
     */
    private IAirPlaneCheckin airPLaneCheckin;
    
    private List<ITransportType> values;
    
    /**
     * When true, a successful train check-in opens a dialog that can close the hosting activity
     * with RESULT_OK.
     */
    private boolean isTrip;
    
    /**
     * Parses the date-time strings that SegmentsUtils returns for flight segments, shaped as
     * day.month.year hour:minute; getHour and getDate reformat the parsed value.
     */
    private SimpleDateFormat df;
    /**
     * Day of month plus short month name, in the locale from UserPreferences.
     */
    private SimpleDateFormat formatDate;
    /**
     * Hour without a leading zero and two-digit minutes, using the device default locale.
     */
    private SimpleDateFormat formatHour;
    
    public AllTransportAdapter(Activity context, DatabaseHelper db, String departStationTrain,
            String arriveStationPassenger, IAirPlaneCheckin airPLaneCheckin, boolean isTrip) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Passes this adapter so the service can reach it after check-in or checkout.
        this.checkinService = new CheckinService(context, db, this);
        this.departStationPassenger = departStationTrain;
        this.arriveStationPassenger = arriveStationPassenger;
        this.airPLaneCheckin = airPLaneCheckin;
        this.isTrip = isTrip;
        values = new ArrayList<ITransportType>();
        
        // All three formatters are created once and shared by every bind, so the locale is fixed
        // when the adapter is created.
        df = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
        formatDate = new SimpleDateFormat("dd MMM", UserPreferences.getLocale());
        formatHour = new SimpleDateFormat("H:mm");
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public ITransportType getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a train item returns TRAIN (0); a flight with exactly one route returns
        // SINGLE_AIR_PLANE_ITEM (1).
        if (values.get(position).getTransportType() == ITransportType.TransportType.TRAIN) {
            return TRAIN;
        } else {
            // Any item that is not a train is cast to Flight, so only trains and flights may be in
            // the list. A route count other than one, including zero, selects the two-route
            // layout; getRoutes must not return null here.
            return ((Flight) values.get(position)).getRoutes().size() == 1 ? SINGLE_AIR_PLANE_ITEM : MULTY_AIR_PLANE_ITEM;
        }
    }

    /**
     * Appends the given items after the current ones instead of replacing them, then triggers a
     * redraw of the list.
     */
    public void updateTransports(List<? extends ITransportType> values) {
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder stays null only for a view type outside the three cases, which getItemViewType
        // never returns.
        BaseHolder holder = null;
        switch (getItemViewType(position)) {
            case TRAIN:
                // With no row to reuse, inflate the train layout and look up each child once,
                // caching the references in a holder stored as the row's tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.searchlist_item_train, null);
                    holder = new TrainHolder();
                    ((TrainHolder) holder).trainName = (TextView) convertView
                            .findViewById(R.id.tvTrainName);
                    ((TrainHolder) holder).departPlace = (TextView) convertView
                            .findViewById(R.id.tvDepartStation);
                    ((TrainHolder) holder).departHour = (TextView) convertView
                            .findViewById(R.id.tvDepartHour);
                    ((TrainHolder) holder).departDate = (TextView) convertView
                            .findViewById(R.id.tvDepartDate);
                    ((TrainHolder) holder).arrivePlace = (TextView) convertView
                            .findViewById(R.id.tvArriveStation);
                    ((TrainHolder) holder).arriveHour = (TextView) convertView
                            .findViewById(R.id.tvArriveHour);
                    ((TrainHolder) holder).arriveDate = (TextView) convertView
                            .findViewById(R.id.tvArriveDate);
                    ((TrainHolder) holder).buyTicketButton = (TextView) convertView
                            .findViewById(R.id.buyTicketButton);
                    ((TrainHolder) holder).timeToRoad = (TextView) convertView
                            .findViewById(R.id.tvTimeToRoad);
                    ((TrainHolder) holder).layoutPeoples = (ProfileLinearLayout) convertView
                            .findViewById(R.id.layoutPeoples);
                    ((TrainHolder) holder).actionCheckin = (LinearLayout) convertView
                            .findViewById(R.id.actionCheckin);
                    ((TrainHolder) holder).textViewEventName = (TextView) convertView
                            .findViewById(R.id.textViewEventName);
                    
                    ((TrainHolder) holder).tvPriceIII = (TextView) convertView.findViewById(R.id.tvPriceIII);
                    ((TrainHolder) holder).tvPriceII = (TextView) convertView.findViewById(R.id.tvPriceII);
                    ((TrainHolder) holder).tvPriceI= (TextView) convertView.findViewById(R.id.tvPriceI);

                    ((TrainHolder) holder).seatsIII= (TextView) convertView.findViewById(R.id.seatsIII);
                    ((TrainHolder) holder).seatsII= (TextView) convertView.findViewById(R.id.seatsII);
                    ((TrainHolder) holder).seatsI= (TextView) convertView.findViewById(R.id.seatsI);
                    convertView.setTag(holder);
                } else {
                    // A recycled row may have been built for another layout, so its tag is
                    // checked. A row whose tag is no TrainHolder is dropped and a fresh train row
                    // is inflated.
                    if (convertView.getTag() instanceof TrainHolder) {
                        holder = (TrainHolder) convertView.getTag();
                    } else {
                        convertView = inflater.inflate(R.layout.searchlist_item_train, null);
                        holder = new TrainHolder();
                        ((TrainHolder) holder).trainName = (TextView) convertView
                                .findViewById(R.id.tvTrainName);
                        ((TrainHolder) holder).departPlace = (TextView) convertView
                                .findViewById(R.id.tvDepartStation);
                        ((TrainHolder) holder).departHour = (TextView) convertView
                                .findViewById(R.id.tvDepartHour);
                        ((TrainHolder) holder).departDate = (TextView) convertView
                                .findViewById(R.id.tvDepartDate);
                        ((TrainHolder) holder).arrivePlace = (TextView) convertView
                                .findViewById(R.id.tvArriveStation);
                        ((TrainHolder) holder).arriveHour = (TextView) convertView
                                .findViewById(R.id.tvArriveHour);
                        ((TrainHolder) holder).arriveDate = (TextView) convertView
                                .findViewById(R.id.tvArriveDate);
                        ((TrainHolder) holder).buyTicketButton = (TextView) convertView
                                .findViewById(R.id.buyTicketButton);
                        ((TrainHolder) holder).timeToRoad = (TextView) convertView
                                .findViewById(R.id.tvTimeToRoad);
                        ((TrainHolder) holder).countOfTickets = (TextView) convertView
                                .findViewById(R.id.countOfTickets);
                        ((TrainHolder) holder).layoutPeoples = (ProfileLinearLayout) convertView
                                .findViewById(R.id.layoutPeoples);
                        ((TrainHolder) holder).actionCheckin = (LinearLayout) convertView
                                .findViewById(R.id.actionCheckin);
                        ((TrainHolder) holder).textViewEventName = (TextView) convertView
                                .findViewById(R.id.textViewEventName);
                        
                        ((TrainHolder) holder).tvPriceIII = (TextView) convertView.findViewById(R.id.tvPriceIII);
                        ((TrainHolder) holder).tvPriceII = (TextView) convertView.findViewById(R.id.tvPriceII);
                        ((TrainHolder) holder).tvPriceI= (TextView) convertView.findViewById(R.id.tvPriceI);

                        ((TrainHolder) holder).seatsIII= (TextView) convertView.findViewById(R.id.seatsIII);
                        ((TrainHolder) holder).seatsII= (TextView) convertView.findViewById(R.id.seatsII);
                        ((TrainHolder) holder).seatsI= (TextView) convertView.findViewById(R.id.seatsI);
                        convertView.setTag(holder);
                    }
                }
                break;
            // Single-route flights use the air_plane_item layout and an AirPlaneHolder.
            case SINGLE_AIR_PLANE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.air_plane_item, null);
                    holder = new AirPlaneHolder();
                    ((AirPlaneHolder) holder).airName = (TextView) convertView
                            .findViewById(R.id.tvAirName);
                    ((AirPlaneHolder) holder).departTime = (TextView) convertView
                            .findViewById(R.id.tvDepartStationTime);
                    ((AirPlaneHolder) holder).arriveTime = (TextView) convertView
                            .findViewById(R.id.tvArriveStationTime);
                    ((AirPlaneHolder) holder).departDate = (TextView) convertView
                            .findViewById(R.id.tvDepartStationDate);
                    ((AirPlaneHolder) holder).arriveDate = (TextView) convertView
                            .findViewById(R.id.tvArriveStationDate);
                    ((AirPlaneHolder) holder).airPlanePlace = (TextView) convertView
                            .findViewById(R.id.tvAirplanePrice);
                    
                    ((AirPlaneHolder) holder).tvTimeInRoad = (TextView) convertView
                            .findViewById(R.id.tvTimeInRoad);
                    
                    
                    ((AirPlaneHolder) holder).textViewTransplantation = (TextView) convertView
                            .findViewById(R.id.textViewTransplantation);
                    
                    ((AirPlaneHolder) holder).textViewDepartC = (TextView) convertView
                            .findViewById(R.id.textViewDepartC);
                    
                    ((AirPlaneHolder) holder).textViewArriveC= (TextView) convertView
                            .findViewById(R.id.textViewArriveC);
                    
                    ((AirPlaneHolder) holder).checkIn = (CheckBox) convertView
                            .findViewById(R.id.cbCheckin);
                    
                    ((AirPlaneHolder) holder).buyTicketButton = (TextView) convertView
                            .findViewById(R.id.buyTicketButton);
                    
                    ((AirPlaneHolder) holder).textViewEventName= (TextView) convertView
                            .findViewById(R.id.textViewEventName);
                    
                    convertView.setTag(holder);
                } else {
                    // A tag that is no AirPlaneHolder, such as a train row's, causes a fresh
                    // inflate of the single-flight layout.
                    if (convertView.getTag() instanceof AirPlaneHolder) {
                        holder = (AirPlaneHolder) convertView.getTag();
                    } else {
                        convertView = inflater.inflate(R.layout.air_plane_item, null);
                        holder = new AirPlaneHolder();
                        ((AirPlaneHolder) holder).airName = (TextView) convertView
                                .findViewById(R.id.tvAirName);
                        ((AirPlaneHolder) holder).departTime = (TextView) convertView
                                .findViewById(R.id.tvDepartStationTime);
                        ((AirPlaneHolder) holder).arriveTime = (TextView) convertView
                                .findViewById(R.id.tvArriveStationTime);
                        ((AirPlaneHolder) holder).departDate = (TextView) convertView
                                .findViewById(R.id.tvDepartStationDate);
                        ((AirPlaneHolder) holder).arriveDate = (TextView) convertView
                                .findViewById(R.id.tvArriveStationDate);
                        ((AirPlaneHolder) holder).airPlanePlace = (TextView) convertView
                                .findViewById(R.id.tvAirplanePrice);
                        
                        ((AirPlaneHolder) holder).tvTimeInRoad = (TextView) convertView
                                .findViewById(R.id.tvTimeInRoad);

                        ((AirPlaneHolder) holder).textViewTransplantation = (TextView) convertView
                                .findViewById(R.id.textViewTransplantation);

                        ((AirPlaneHolder) holder).textViewDepartC = (TextView) convertView
                                .findViewById(R.id.textViewDepartC);

                        ((AirPlaneHolder) holder).textViewArriveC= (TextView) convertView
                                .findViewById(R.id.textViewArriveC);

                        ((AirPlaneHolder) holder).checkIn = (CheckBox) convertView
                                .findViewById(R.id.cbCheckin);
                        
                        ((AirPlaneHolder) holder).buyTicketButton = (TextView) convertView
                                .findViewById(R.id.buyTicketButton);
                        
                        ((AirPlaneHolder) holder).textViewEventName= (TextView) convertView
                                .findViewById(R.id.textViewEventName);
                        
                        convertView.setTag(holder);
                    }
                }

                break;
            // Flights with any route count other than one use the layout that also holds a return
            // leg.
            case MULTY_AIR_PLANE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.air_plane_with_back_plane_item, null);
                    // ExtendAirPlaneHolder extends AirPlaneHolder, so the flight populate can bind
                    // the shared outbound views of both layouts. The subclass redeclares checkIn
                    // and buyTicketButton, so those two are written through an AirPlaneHolder cast
                    // below because populate reads the AirPlaneHolder fields.
                    holder = new ExtendAirPlaneHolder();
                    ((ExtendAirPlaneHolder) holder).airName = (TextView) convertView
                            .findViewById(R.id.tvAirName);
                    ((ExtendAirPlaneHolder) holder).departTime = (TextView) convertView
                            .findViewById(R.id.tvDepartStationTime);
                    ((ExtendAirPlaneHolder) holder).arriveTime = (TextView) convertView
                            .findViewById(R.id.tvArriveStationTime);
                    
                    ((ExtendAirPlaneHolder) holder).departDate = (TextView) convertView
                            .findViewById(R.id.tvDepartStationDate);
                    ((ExtendAirPlaneHolder) holder).arriveDate = (TextView) convertView
                            .findViewById(R.id.tvArriveStationDate);
                    ((ExtendAirPlaneHolder) holder).airPlanePlace = (TextView) convertView
                            .findViewById(R.id.tvAirplanePrice);

                    ((ExtendAirPlaneHolder) holder).tvTimeInRoad = (TextView) convertView
                            .findViewById(R.id.tvTimeInRoad);
                    
                    ((ExtendAirPlaneHolder) holder).textViewTransplantation = (TextView) convertView
                            .findViewById(R.id.textViewTransplantation);
                    
                    
                    ((ExtendAirPlaneHolder) holder).textViewDepartC = (TextView) convertView
                            .findViewById(R.id.textViewDepartC);
                    
                    ((ExtendAirPlaneHolder) holder).textViewArriveC = (TextView) convertView
                            .findViewById(R.id.textViewArriveC);
                    
                    
                    ((ExtendAirPlaneHolder) holder).departTimeBack = (TextView) convertView
                            .findViewById(R.id.tvDepartStationTimeBack);
                    ((ExtendAirPlaneHolder) holder).arriveTimeBack = (TextView) convertView
                            .findViewById(R.id.tvArriveStationTimeBack);
                    
                    ((ExtendAirPlaneHolder) holder).departDateBack = (TextView) convertView
                            .findViewById(R.id.tvDepartStationDateBack);
                    
                    ((ExtendAirPlaneHolder) holder).arriveDateBack = (TextView) convertView
                            .findViewById(R.id.tvArriveStationDateBack);
                    

                    ((ExtendAirPlaneHolder) holder).tvTimeInRoadBack = (TextView) convertView
                            .findViewById(R.id.tvTimeInRoadBack);
                    
                    ((ExtendAirPlaneHolder) holder).textViewTransplantationBack = (TextView) convertView
                            .findViewById(R.id.textViewTransplantationBack);
                    
                    ((ExtendAirPlaneHolder) holder).textViewDepartCBack = (TextView) convertView
                            .findViewById(R.id.textViewDepartCBack);
                    
                    ((ExtendAirPlaneHolder) holder).textViewArriveCBack = (TextView) convertView
                            .findViewById(R.id.textViewArriveCBack);
                    
                    ((AirPlaneHolder) holder).checkIn = (CheckBox) convertView
                            .findViewById(R.id.cbCheckin);
                    
                    ((AirPlaneHolder) holder).buyTicketButton = (TextView) convertView
                            .findViewById(R.id.buyTicketButton);
                    
                    ((ExtendAirPlaneHolder) holder).textViewEventName= (TextView) convertView
                            .findViewById(R.id.textViewEventName);
                    
                    convertView.setTag(holder);
                } else {
                    // Only an ExtendAirPlaneHolder tag is reused here, since a single-flight row
                    // lacks the return-route views this layout fills.
                    if (convertView.getTag() instanceof ExtendAirPlaneHolder) {
                        holder = (ExtendAirPlaneHolder) convertView.getTag();
                    } else {
                        convertView = inflater.inflate(R.layout.air_plane_with_back_plane_item,
                                null);
                        holder = new ExtendAirPlaneHolder();
                        ((ExtendAirPlaneHolder) holder).airName = (TextView) convertView
                                .findViewById(R.id.tvAirName);
                        ((ExtendAirPlaneHolder) holder).departTime = (TextView) convertView
                                .findViewById(R.id.tvDepartStationTime);
                        ((ExtendAirPlaneHolder) holder).arriveTime = (TextView) convertView
                                .findViewById(R.id.tvArriveStationTime);
                        
                        ((ExtendAirPlaneHolder) holder).departDate = (TextView) convertView
                                .findViewById(R.id.tvDepartStationDate);
                        
                        ((ExtendAirPlaneHolder) holder).arriveDate = (TextView) convertView
                                .findViewById(R.id.tvArriveStationDate);
                        
                        ((ExtendAirPlaneHolder) holder).airPlanePlace = (TextView) convertView
                                .findViewById(R.id.tvAirplanePrice);

                        ((ExtendAirPlaneHolder) holder).tvTimeInRoad = (TextView) convertView
                                .findViewById(R.id.tvTimeInRoad);
                        
                        ((ExtendAirPlaneHolder) holder).textViewTransplantation = (TextView) convertView
                                .findViewById(R.id.textViewTransplantation);
                        
                        ((ExtendAirPlaneHolder) holder).textViewDepartC = (TextView) convertView
                                .findViewById(R.id.textViewDepartC);
                        
                        ((ExtendAirPlaneHolder) holder).textViewArriveC = (TextView) convertView
                                .findViewById(R.id.textViewArriveC);
                        
                        ((ExtendAirPlaneHolder) holder).departTimeBack = (TextView) convertView
                                .findViewById(R.id.tvDepartStationTimeBack);
                        ((ExtendAirPlaneHolder) holder).arriveTimeBack = (TextView) convertView
                                .findViewById(R.id.tvArriveStationTimeBack);
                        
                        ((ExtendAirPlaneHolder) holder).departDateBack = (TextView) convertView
                                .findViewById(R.id.tvDepartStationDateBack);
                        
                        ((ExtendAirPlaneHolder) holder).arriveDateBack = (TextView) convertView
                                .findViewById(R.id.tvArriveStationDateBack);
                        

                        ((ExtendAirPlaneHolder) holder).tvTimeInRoadBack = (TextView) convertView
                                .findViewById(R.id.tvTimeInRoadBack);
                        
                        ((ExtendAirPlaneHolder) holder).textViewTransplantationBack = (TextView) convertView
                                .findViewById(R.id.textViewTransplantationBack);
                        
                        ((ExtendAirPlaneHolder) holder).textViewDepartCBack = (TextView) convertView
                                .findViewById(R.id.textViewDepartCBack);
                        
                        ((ExtendAirPlaneHolder) holder).textViewArriveCBack = (TextView) convertView
                                .findViewById(R.id.textViewArriveCBack);
                        

                        ((AirPlaneHolder) holder).checkIn = (CheckBox) convertView
                                .findViewById(R.id.cbCheckin);
                        
                        ((AirPlaneHolder) holder).buyTicketButton = (TextView) convertView
                                .findViewById(R.id.buyTicketButton);
                        
                        ((ExtendAirPlaneHolder) holder).textViewEventName= (TextView) convertView
                                .findViewById(R.id.textViewEventName);
                        
                        convertView.setTag(holder);
                    }
                }

                break;
            default:
                break;
        }
        // Runs for fresh and reused rows alike, so every field the fillers set is overwritten with
        // the current item's data.
        populate(values.get(position), holder, position);

        return convertView;
    }

    private void populate(ITransportType transportType, BaseHolder holder, int position) {
        // Logs the holder's class name at error level through L on every bind.
        L.e(holder.getClass().getName());
        if (transportType.getTransportType() == ITransportType.TransportType.TRAIN) {
            // The casts rely on getView having built the matching holder: TRAIN items get a
            // TrainHolder, AIRPLANE items an AirPlaneHolder or its subclass. Any other transport
            // type leaves the row unfilled.
            populate((TrainHolder) holder, (Transport) transportType);
        } else if (transportType.getTransportType() == ITransportType.TransportType.AIRPLANE) {
            populate((AirPlaneHolder) holder, position);
        }
    }

    private void populate(TrainHolder holder, Transport transport) {
        // Example: full number "012A" with cities "moscow" and "kazan" gives "012A MOSCOW -
        // KAZAN".
        holder.trainName.setText(String.format("%s %s - %s", transport.getFullNumber(),
                transport.getCityFrom().toUpperCase(), transport.getCityTo().toUpperCase()));
        holder.departPlace.setText(departStationPassenger);
        // Depart and arrive times are seconds since the epoch; multiplying by 1000L gives
        // milliseconds for Date, and the L suffix keeps the product in long arithmetic.
        Date departDate = new Date(transport.getDepartTime() * 1000L);
        holder.departHour.setText(formatHour.format(departDate));
        holder.departDate.setText(formatDate.format(departDate));
        holder.arrivePlace.setText(arriveStationPassenger);
        Date arriveDate = new Date(transport.getArriveTime() * 1000L);
        holder.arriveHour.setText(formatHour.format(arriveDate));
        holder.arriveDate.setText(formatDate.format(arriveDate));
        // The travel-time text comes from TransportUtils.getTimeToRoad, given the raw second
        // values.
        holder.timeToRoad.setText(calculateTimeToArrive(transport.getDepartTime(),
                transport.getArriveTime()));

        // The seat table is configured before check-in, and both check the departure time
        // separately.
        configAvalilablePlacetable(holder, transport);
        
        // The people strip is switched out of its loading state, given the total count, and then
        // filled with placeholders for the listed people.
        holder.layoutPeoples.setIsLoading(false);
        holder.layoutPeoples.setTotalPeople(transport.getListPeople().size());
        holder.layoutPeoples.loadPeoplePlaceholders(transport.getListPeople());
        // The check-in id returned here is captured by the click listener that initCheckin
        // installs, and is used for checkout.
        int checkinId = configCheckinPlaceTable(holder, transport);
        initCheckin(transport, holder, checkinId);

    }
    
    /**
     * Fills the three class slots from the first three wagon entries in list order. Slots with no
     * entry show a default class label and zero places in the inactive color.
     */
    private void configAvalilablePlacetable(TrainHolder holder, Transport transport) {
        int colorInactive = context.getResources().getColor(R.color.caldroid_darker_gray);
        int colorActive = context.getResources().getColor(android.R.color.holo_red_light);
        
        String transport_places = context.getResources().getString(R.string.transport_places);
        
        List<WagonLight> list = transport.getListTickets();
        if (list != null && list.size() > 0) {
            holder.seatsI.setText(TransportUtils.convertTypeClass(context,  list.get(0).getWagonClass()));
            holder.tvPriceI.setText(list.get(0).getSeats() + transport_places);
            holder.tvPriceI.setTextColor(colorActive);
            if (list.size() >= 2) {
                holder.seatsII.setText(TransportUtils.convertTypeClass(context,  list.get(1).getWagonClass()));
                holder.tvPriceII.setText(list.get(1).getSeats() + transport_places);
                holder.tvPriceII.setTextColor(colorActive);
            } else {
                // Slot II falls back to the default second-class label when fewer than two wagon
                // entries exist.
                holder.seatsII.setText(context.getResources().getString(R.string.train_second));
                holder.tvPriceII.setText(String.valueOf(0) + transport_places);
                holder.tvPriceII.setTextColor(colorInactive);
            }
            
            if (list.size() >= 3) {
                holder.seatsIII.setText(TransportUtils.convertTypeClass(context,  list.get(2).getWagonClass()));
                holder.tvPriceIII.setText(list.get(2).getSeats() + transport_places);
                holder.tvPriceIII.setTextColor(colorActive);
            } else {
                
                holder.tvPriceIII.setText(String.valueOf(0) + transport_places);
                holder.tvPriceIII.setTextColor(colorInactive);
            }
        } else {

            // With no wagon list or an empty one, all three slots show the default class labels
            // with 0 places in the inactive color.
            holder.tvPriceI.setText(String.valueOf(0) + transport_places);
            holder.tvPriceI.setTextColor(colorInactive);
            holder.seatsI.setText(context.getResources().getString(R.string.train_first));
            
            holder.seatsII.setText(context.getResources().getString(R.string.train_second));
            holder.tvPriceII.setText(String.valueOf(0) + transport_places);
            holder.tvPriceII.setTextColor(colorInactive);
            
            holder.seatsIII.setText(context.getResources().getString(R.string.train_third));
            holder.tvPriceIII.setText(String.valueOf(0) + transport_places);
            holder.tvPriceIII.setTextColor(colorInactive);
        }
        
        // The seat table and buy button are hidden when the train has departed or has no wagon
        // entries; otherwise they are shown.
        if (!checkTimeAvailable(transport.getDepartTime()) || list == null || list.size() <= 0) {
            setAvailableTickets(holder, false);
        } else {
            setAvailableTickets(holder, true);
        }
        
        // The Russia branch runs after the visibility step above and overrides it.
        // setAvailableRussiaTickets shows every view, and the lines after it hide the prices and
        // class labels again, so only the buy button stays visible. A departed train never gets
        // this branch.
        if (checkTimeAvailable(transport.getDepartTime()) && isRussiaTickets) {
            holder.buyTicketButton.setText(context.getResources().getString(R.string.tickets_on_ozon_travel));
            holder.buyTicketButton.setOnClickListener(getOnRussiaTicketClickListener());
            setAvailableRussiaTickets(holder, true);
            holder.tvPriceIII.setVisibility(View.GONE);
            holder.tvPriceII.setVisibility(View.GONE);
            holder.tvPriceI.setVisibility(View.GONE);
            
            holder.seatsIII.setVisibility(View.GONE);
            holder.seatsII.setVisibility(View.GONE);
            holder.seatsI.setVisibility(View.GONE);
        }
        
    }
    
    private int configCheckinPlaceTable(TrainHolder holder, Transport transport) {
        // A return value of 0 means the current user has no check-in on this train.
        int checkinId = 0;
        int count = 0;
        if (transport.getListPeople() != null) {
            count = transport.getListPeople().size();
        }
        CheckBox cb = (CheckBox) holder.actionCheckin.findViewById(R.id.cbCheckin);

        // For a departed train the checkbox, background and text color are not touched, and 0 is
        // returned.
        if (checkTimeAvailable(transport.getDepartTime())) {
            Resources resources = context.getResources();
            if (count == 0) {
                cb.setChecked(false);
                holder.actionCheckin.setBackgroundResource(R.drawable.btn_checout_event);
                holder.textViewEventName.setTextColor(resources
                        .getColor(R.color.button_blue_state_disable));
            } else {
                // проверка на наличие checkinId
                checkinId = getMyCheckinId(transport);
                // getMyCheckinId gives 0 when the current user is not among the train's people, so
                // the row is drawn as not checked in.
                if (checkinId == 0) {
                    cb.setChecked(false);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checout_event);
                    holder.textViewEventName.setTextColor(resources
                            .getColor(R.color.button_blue_state_disable));
                } else {
                    cb.setChecked(true);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checkin_event);
                    holder.textViewEventName.setTextColor(resources
                            .getColor(android.R.color.white));
                }
            }

        }
        return checkinId;
    }

    /**
     * The buy button turns INVISIBLE, so it keeps its space, while the price and class views turn
     * GONE and collapse.
     */
    private void setAvailableTickets(TrainHolder holder, boolean isTicketsAvailable) {
        int visibility = 0;
        int visible = 0;
        if (isTicketsAvailable) {
            visibility = View.VISIBLE;
            visible = View.VISIBLE;
            
        } else {
            visibility = View.INVISIBLE;
            visible = View.GONE;
        }
        holder.buyTicketButton.setVisibility(visibility);
        holder.tvPriceI.setVisibility(visible);
        holder.seatsI.setVisibility(visible);
        
        holder.tvPriceII.setVisibility(visible);
        holder.seatsII.setVisibility(visible);
        
        holder.tvPriceIII.setVisibility(visible);
        holder.seatsIII.setVisibility(visible);
        
        // The availability flag is stored as the button's tag for code that reads it from the
        // view.
        holder.buyTicketButton.setTag(isTicketsAvailable);
    }
    
    /**
     * Same visibility rules as setAvailableTickets for a train row; the train Russia branch only
     * calls it with true.
     */
    private void setAvailableRussiaTickets(TrainHolder holder, boolean isTicketsAvailable) {
        int visibility = 0;
        int visible = 0;
        if (isTicketsAvailable) {
            visibility = View.VISIBLE;
            visible = View.VISIBLE;
            
        } else {
            visibility = View.INVISIBLE;
            visible = View.GONE;
        }
        holder.buyTicketButton.setVisibility(visibility);
        holder.tvPriceI.setVisibility(visible);
        holder.seatsI.setVisibility(visible);
        
        holder.tvPriceII.setVisibility(visible);
        holder.seatsII.setVisibility(visible);
        
        holder.tvPriceIII.setVisibility(visible);
        holder.seatsIII.setVisibility(visible);
        
        holder.buyTicketButton.setTag(isTicketsAvailable);
    }

    
    /**
     * Flight rows have no seat table, so only the buy button's visibility and tag change.
     */
    private void setAvailableRussiaTickets(AirPlaneHolder holder, boolean isTicketsAvailable) {
        int visibility = 0;
        if (isTicketsAvailable) {
            visibility = View.VISIBLE;            
        } else {
            visibility = View.INVISIBLE;
        }
        holder.buyTicketButton.setVisibility(visibility);
        holder.buyTicketButton.setTag(isTicketsAvailable);
    }

    /**
     * Compares whole seconds. Example: with the clock at 1,700,000,000,500 ms, the left side is
     * 1,700,000,000, so a departure at exactly that second still counts as available.
     */
    private boolean checkTimeAvailable(long departTime) {
        return System.currentTimeMillis() / (MILLIS) <= departTime;
    }

    private String calculateTimeToArrive(long departTime, long arriveTime) {
        return TransportUtils.getTimeToRoad(departTime, arriveTime);
    }

    /**
     * The listener is set on the actionCheckin container. It finds the checkbox inside the clicked
     * view and flips it by hand, because the tap lands on the container.
     */
    private void initCheckin(final Transport transport, final TrainHolder holder, final int checkinId) {
        holder.actionCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox cbCheckin = (CheckBox) v.findViewById(R.id.cbCheckin);
                cbCheckin.setChecked(!cbCheckin.isChecked());
                // The new checkbox state decides the action: checked calls checkin with the
                // adapter's current station names, unchecked calls checkout.
                if (cbCheckin.isChecked()) {
                    checkinService.checkin(transport, departStationPassenger, arriveStationPassenger);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checkin_event);
                    holder.textViewEventName.setTextColor(context.getResources().getColor(
                            android.R.color.white));
                    // In trip mode, a check-in offers to leave the screen. The positive button
                    // reports RESULT_OK with no data intent and finishes the activity; the
                    // negative button only dismisses the dialog.
                    if (isTrip) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.from_checkin_to_tripplan_dialog_title)
                        .setPositiveButton(R.string.from_checkin_to_tripplan_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        context.setResult(Activity.RESULT_OK, null);
                                        context.finish();
                                    }
                                })
                        .setNegativeButton(R.string.from_checkin_to_tripplan_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        dialog.show();
                    }
                } else {
                    // checkinId is the value captured when this row was last bound, not looked up
                    // again at click time.
                    checkinService.checkout(transport, checkinId);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checout_event);
                    holder.textViewEventName.setTextColor(context.getResources().getColor(
                            R.color.button_blue_state_disable));

                }
            }
        });
    }

    public void setDepartStationPassenger(String departStationPassenger) {
        this.departStationPassenger = departStationPassenger;
    }

    public void setArriveStationPassenger(String arriveStationPassenger) {
        this.arriveStationPassenger = arriveStationPassenger;
    }

    /**
     * The comparator receives ITransportType items, trains and flights mixed, so it must handle
     * both kinds.
     */
    public void sort(Comparator comparator) {
        Collections.sort(values, comparator);
        notifyDataSetChanged();
    }

    /**
     * Returns the check-in id of the first person whose user id equals
     * UserPreferences.getUserId(). It returns 0 when the people list is null, empty or holds no
     * match.
     */
    private int getMyCheckinId(Transport transport) {
        int count = 0;
        if (transport.getListPeople() != null) {
            count = transport.getListPeople().size();
        } else {
            return 0;
        }
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                People p = transport.getListPeople().get(i);
                if (p.getUserId().equals(UserPreferences.getUserId())) {
                    return p.getCheckin().getCheckinId();
                }
            }
        } else {
            return 0;
        }
        return 0;
    }

    
    /**
     * Flights get Integer.MIN_VALUE, so callers can tell them apart from a train with no check-in,
     * which gives 0. The position must be in range.
     */
    public int getMyCheckinId(int position) {
        ITransportType transportType = values.get(position);
        return transportType.getTransportType() == ITransportType.TransportType.TRAIN ? getMyCheckinId((Transport) transportType) 
                : Integer.MIN_VALUE;
    }
    
    /**
     * The item at position must be a Flight. Only the first route fills the outbound views and
     * drives the check-in checkbox.
     */
    public void populate(AirPlaneHolder holder, int position) {
        final Flight flight = (Flight) values.get(position);  
        
        // A null or empty route list goes to the else branch, which blanks the row.
        if (flight.getRoutes() != null && !flight.getRoutes().isEmpty()) {
            final Flight.Routes route = flight.getRoutes().get(0);
            holder.airName.setText(route.getDepartureCityName() + " - "
                    + route.getArrivalCityName());
            // The price is shown in USD with a trailing "$".
            holder.airPlanePlace.setText(flight.getPrice().getUsd() + "$");
            initAirPlane(holder, route);
            // The two-route layout also fills the return leg from the second route. Here the route
            // count is neither one nor zero, so index 1 exists.
            if (getItemViewType(position) == MULTY_AIR_PLANE_ITEM) {
                initAirPlaneBackWay((ExtendAirPlaneHolder) holder, flight.getRoutes().get(1));
            }
            
            // a recycled view still carries the listener of its previous flight
            holder.checkIn.setOnCheckedChangeListener(null);
            // A route check-in id of 0 means not checked in.
            if (route.getCheckinId() == 0) {
                holder.checkIn.setChecked(false);
            } else {
                holder.checkIn.setChecked(true);
            }
            
            // The listener is attached only after setChecked, so the programmatic state change
            // above does not fire checkin or deleteCheckin.
            holder.checkIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    L.e("!holder.checkIn.isChecked(): " + isChecked);
                    // Each change builds a fresh payload from the flight id, the validating
                    // supplier and the outbound route's segments. The same payload is used to
                    // check in or to delete the check-in.
                    AirPlaneCheckin airPlaneChecking = new AirPlaneCheckin();
                    airPlaneChecking.setFlightId(flight.getFlight_id());
                    airPlaneChecking.setSupperlier(flight.getValidating_supplier());
                    airPlaneChecking.setSegments(route.getSegments());
                    if (isChecked) {
                        if (airPLaneCheckin != null) {
                            airPLaneCheckin.checkin(airPlaneChecking, flight);
                        }
                    } else {
                        if (airPLaneCheckin != null) {
                            airPLaneCheckin.deleteCheckin(airPlaneChecking);
                        }
                    }
                }
            });
        } else {
            // With no routes, the name, price, date and time views are cleared and the checkbox
            // is unchecked with no listener.
            holder.airName.setText("");
            holder.airPlanePlace.setText("");
            holder.checkIn.setOnCheckedChangeListener(null);
            holder.checkIn.setChecked(false);
            setDefaultValueOfDate(holder);
        }
        
        
        // getStartTime is compared in seconds like the train departure. The Russia button replaces
        // the flight's buy-button text and click handler only when that time is still ahead.
        if (checkTimeAvailable(flight.getStartTime()) && isRussiaTickets) {  
            setAvailableRussiaTickets(holder, true);
            holder.buyTicketButton.setText(context.getResources().getString(R.string.tickets_on_ozon_travel));
            holder.buyTicketButton.setOnClickListener(getOnRussiairPlaneTicketClickListener(flight));
        }
    }
    
    /**
     * Mirrors the train version for a holder of the flight type: same departure check, the same id
     * lookup through getMyCheckinId, and the same drawables and colors.
     */
    private int configCheckinPlaceTable(AirPlaneHolder holder, Transport transport) {
        int checkinId = 0;
        int count = 0;
        if (transport.getListPeople() != null) {
            count = transport.getListPeople().size();
        }
        CheckBox cb = (CheckBox) holder.actionCheckin.findViewById(R.id.cbCheckin);

        if (checkTimeAvailable(transport.getDepartTime())) {
            if (count == 0) {
                cb.setChecked(false);
                holder.actionCheckin.setBackgroundResource(R.drawable.btn_checout_event);
                holder.textViewEventName.setTextColor(context.getResources()
                        .getColor(R.color.button_blue_state_disable));
            } else {
                // проверка на наличие checkinId
                checkinId = getMyCheckinId(transport);
                if (checkinId == 0) {
                    cb.setChecked(false);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checout_event);
                    holder.textViewEventName.setTextColor(context.getResources()
                            .getColor(R.color.button_blue_state_disable));
                } else {
                    cb.setChecked(true);
                    holder.actionCheckin.setBackgroundResource(R.drawable.btn_checkin_event);
                    holder.textViewEventName.setTextColor(context.getResources().getColor(
                            android.R.color.white));
                }
            }

        }
        return checkinId;
    }

    /**
     * Fills the outbound block: city names, the duration text, and the times, dates and transfer
     * text taken from the route's segments.
     */
    private void initAirPlane(AirPlaneHolder holder, Flight.Routes route) {
        holder.textViewDepartC.setText(route.getDepartureCityName());
        holder.textViewArriveC.setText(route.getArrivalCityName());
        
        int durationTime = route.getDuration();
        holder.tvTimeInRoad.setText(getTimeInRoad(durationTime));
        // SegmentsUtils returns an array whose slot 0 is the departure date-time, slot 1 the
        // arrival date-time and slot 2 the transfer station text; the times are in the format df
        // parses.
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
     * Same steps as initAirPlane, writing into the return-leg views of the two-route layout.
     */
    private void initAirPlaneBackWay(ExtendAirPlaneHolder holder, Flight.Routes route) {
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
     * Parses with df and reformats as hour:minute. A string that does not parse logs its stack
     * trace and yields an empty string instead of throwing.
     */
    private String getHour(String time) {
        String hour;
        try {
            Date t1 = df.parse(time);
            hour = formatHour.format(t1);
        } catch (ParseException e) {
            e.printStackTrace();
            hour = "";
        }
        return hour;
    }
    
    /**
     * Same parse as getHour, reformatted as day plus short month name; a parse failure gives an
     * empty string.
     */
    private String getDate(String time) {
        String date;
        try {
            Date t1 = df.parse(time);
            date = formatDate.format(t1);
        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }
        return date;
    }
    
    /**
     * Blanks only the four date and time views; the duration, city and transfer views keep
     * whatever the row showed before.
     */
    private void setDefaultValueOfDate(AirPlaneHolder holder) {
        holder.arriveDate.setText("");
        holder.arriveTime.setText("");
        
        holder.departDate.setText("");
        holder.departTime.setText("");
    }
    
    /**
     * The duration is in minutes. Example: 135 gives hours 2, then 135 - 120 = 15 minutes, so the
     * text is "2h 15m,".
     */
    private String getTimeInRoad(long dutation) {
        long hours = TimeUnit.MINUTES.toHours(dutation);
        long tempSec = dutation - TimeUnit.HOURS.toMinutes(hours);
        long minute = TimeUnit.MINUTES.toMinutes(tempSec);
        return String.format("%sh %sm,", hours, minute);
    }
    
    /**
     * Does not redraw the list; rows pick up the flag at their next bind.
     */
    public void setIsRussiaTickets(boolean isRussia) {
        this.isRussiaTickets = isRussia;
    }
    
    /**
     * Each tap posts a new RussiaTrainTicketEvent on the default EventBus; the event carries no
     * train data.
     */
    private View.OnClickListener getOnRussiaTicketClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            EventBus.getDefault().post(new RussiaTrainTicketEvent());
            }
        };
    }
    
    /**
     * Each tap posts a new RussiaAirPlaneTicketEvent on the default EventBus.
     */
    private View.OnClickListener getOnRussiairPlaneTicketClickListener(final Flight flight) {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              EventBus.getDefault().post(new RussiaAirPlaneTicketEvent());
            }
        };
    }
    
    /**
     * Empty common supertype, so getView can keep any of the three holders in one variable and
     * pass it to populate.
     */
    static class BaseHolder {

    }

    /**
     * View references for a train row, filled once per inflate and kept as the row's tag.
     */
    static class TrainHolder extends BaseHolder {
        TextView trainName;
        TextView departPlace;
        TextView departHour;
        TextView departDate;
        TextView arrivePlace;
        TextView arriveHour;
        TextView arriveDate;
        TextView buyTicketButton;
        TextView timeToRoad;
        TextView countOfTickets;
        ProfileLinearLayout layoutPeoples;
        LinearLayout actionCheckin;
        TextView textViewEventName;
        TextView tvPriceI;
        TextView tvPriceII;
        TextView tvPriceIII;

        TextView seatsI;
        TextView seatsII;
        TextView seatsIII;
    }

    /**
     * View references for a single-route flight row; the two-route holder extends it, so both
     * layouts share these fields.
     */
    static class AirPlaneHolder extends BaseHolder {
        TextView airName;
        TextView departTime;
        TextView arriveTime;
        TextView departDate;
        TextView arriveDate;
        TextView airPlanePlace;
        TextView tvTimeInRoad;
        
        TextView textViewTransplantation;
        TextView textViewDepartC;
        TextView textViewArriveC;
        
        CheckBox checkIn;
        TextView buyTicketButton;
        
        TextView textViewEventName;
        
        LinearLayout layoutPeoples;
        LinearLayout actionCheckin;
    }

    /**
     * Adds the return-leg views. It redeclares checkIn, buyTicketButton and textViewEventName,
     * which hide the AirPlaneHolder fields of the same names, so code that reads through an
     * AirPlaneHolder reference sees the base fields.
     */
    static class ExtendAirPlaneHolder extends AirPlaneHolder {
        TextView departTimeBack;
        TextView arriveTimeBack;
        TextView departDateBack;
        TextView arriveDateBack;
        
        TextView tvTimeInRoadBack;
        
        TextView textViewTransplantationBack;
        TextView textViewDepartCBack;
        TextView textViewArriveCBack;
        
        CheckBox checkIn;
        TextView buyTicketButton;
        
        TextView textViewEventName;
    }
    
    /**
     * Milliseconds per second; checkTimeAvailable divides the clock by it to compare against times
     * given in seconds.
     */
    public static final int MILLIS = 1000;

}
