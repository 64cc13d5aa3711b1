/*
 * Shows the user's train and plane tickets in one list, with a separate row layout and holder
 * class for each kind. getItemViewType sorts a ticket by its transport type, getView inflates or
 * reuses a row of that kind, and populate, chosen by the ticket's class, fills the labels. Plane
 * times arrive as text and are parsed with one shared pattern before being shown as an hour and as
 * a day and month. Train times are passed to the Date constructor and formatted with a pattern
 * made on each call. The list is the one passed in, so later changes to it show up after
 * notifyDataSetChanged.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.AirPlaneUserBooking;
import org.brirelia.transport.api.entities.TicketAirPlane;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.transport.fragments.IMyTicketType;
import org.brirelia.transport.fragments.ITransportType;
import org.brirelia.utils.L;

public class MyTicketsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored as given, not copied; the adapter reads it but never changes it.
     */
    private List<? extends IMyTicketType> ticketList;
    private Context context;
    /**
     * All three formats use the default locale. df parses plane times of the form day.month.year
     * hour:minute, and the other two render the parsed instant.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("H:mm");
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
    private SimpleDateFormat df = new SimpleDateFormat( "dd.MM.yyyy HH:mm");
    /**
     * Row kinds returned by getItemViewType: train tickets are kind 0, and every other transport
     * type is kind 1.
     */
    private static final int TRAIN = 0;
    private static final int AIR_PLANE_ITEM = 1;

    public MyTicketsAdapter(Context context, List<? extends IMyTicketType> list) {
        inflater = LayoutInflater.from(context);
        ticketList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the tickets themselves, so a ticket keeps its id when the list is
        // reordered.
        return ticketList.get(position).getTicketId();
    }

    @Override
    public int getItemViewType(int position) {
        return ticketList.get(position).getTransportType() == ITransportType.TransportType.TRAIN ? TRAIN : AIR_PLANE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        BaseHolder holder = null;
        L.e("getItemViewType(position): " + getItemViewType(position));
        // The layout is picked by view type, which comes from the ticket's transport type.
        switch (getItemViewType(position)) {
            case TRAIN: {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_item_mytickets, null);
                    holder = new TrainHolder();
                    ((TrainHolder) holder).tvName = (TextView) view.findViewById(R.id.tvTrainName);
                    ((TrainHolder) holder).tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                    ((TrainHolder) holder).tvArriveHour = (TextView) view.findViewById(R.id.tvArriveHour);
                    ((TrainHolder) holder).tvArriveStation = (TextView) view.findViewById(R.id.tvArriveStation);
                    ((TrainHolder) holder).tvDepartHour = (TextView) view.findViewById(R.id.tvDepartHour);
                    ((TrainHolder) holder).tvDepartStation = (TextView) view.findViewById(R.id.tvDepartStation);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    // A recycled row is reused only when its tag holds a train holder; a plane row
                    // is replaced by a freshly inflated train row.
                    if (view.getTag() instanceof TrainHolder) {
                        holder = (TrainHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.list_item_mytickets, null);
                        holder = new TrainHolder();
                        ((TrainHolder) holder).tvName = (TextView) view.findViewById(R.id.tvTrainName);
                        ((TrainHolder) holder).tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                        ((TrainHolder) holder).tvArriveHour = (TextView) view.findViewById(R.id.tvArriveHour);
                        ((TrainHolder) holder).tvArriveStation = (TextView) view.findViewById(R.id.tvArriveStation);
                        ((TrainHolder) holder).tvDepartHour = (TextView) view.findViewById(R.id.tvDepartHour);
                        ((TrainHolder) holder).tvDepartStation = (TextView) view.findViewById(R.id.tvDepartStation);
                        view.setTag(holder);
                    }
                }
                break;
            }
            case AIR_PLANE_ITEM: {
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_item_myticket_air_plane, null);
                    holder = new AirplaneHolder();
                    ((AirplaneHolder) holder).tvName = (TextView) view.findViewById(R.id.tvTrainName);
                    ((AirplaneHolder) holder).tvPrice = (TextView) view.findViewById(R.id.textViewTicketPrice);
                    ((AirplaneHolder) holder).tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                    ((AirplaneHolder) holder).tvArriveHour = (TextView) view.findViewById(R.id.tvArriveStationTime);
                    ((AirplaneHolder) holder).tvArriveDay = (TextView) view.findViewById(R.id.tvArriveStationDate);
                    ((AirplaneHolder) holder).tvArriveStation = (TextView) view.findViewById(R.id.textViewArriveC);
                    ((AirplaneHolder) holder).tvDepartHour = (TextView) view.findViewById(R.id.tvDepartStationTime);
                    ((AirplaneHolder) holder).tvDepartDay = (TextView) view.findViewById(R.id.tvDepartStationDate);
                    ((AirplaneHolder) holder).tvDepartStation = (TextView) view.findViewById(R.id.textViewDepartC);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    // Same check for plane rows: a recycled train row is not reused here.
                    if (view.getTag() instanceof AirplaneHolder) {
                        holder = (AirplaneHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.list_item_myticket_air_plane, null);
                        holder = new AirplaneHolder();
                        ((AirplaneHolder) holder).tvName = (TextView) view.findViewById(R.id.tvTrainName);
                        ((AirplaneHolder) holder).tvPrice = (TextView) view.findViewById(R.id.textViewTicketPrice);
                        ((AirplaneHolder) holder).tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                        ((AirplaneHolder) holder).tvArriveHour = (TextView) view.findViewById(R.id.tvArriveStationTime);
                        ((AirplaneHolder) holder).tvArriveDay = (TextView) view.findViewById(R.id.tvArriveStationDate);
                        ((AirplaneHolder) holder).tvArriveStation = (TextView) view.findViewById(R.id.textViewArriveC);
                        ((AirplaneHolder) holder).tvDepartHour = (TextView) view.findViewById(R.id.tvDepartStationTime);
                        ((AirplaneHolder) holder).tvDepartDay = (TextView) view.findViewById(R.id.tvDepartStationDate);
                        ((AirplaneHolder) holder).tvDepartStation = (TextView) view.findViewById(R.id.textViewDepartC);
                        view.setTag(holder);
                    }
                }
                break;
            }
        }

        // Binding is chosen by the ticket's class, not by its view type. A TRAIN ticket must
        // therefore be a TrainTicket, and any other ticket a TicketAirPlane, for the holder cast
        // to match.
        IMyTicketType ticket = ticketList.get(position);

        if (ticket instanceof TrainTicket) {
            populate((TrainHolder) holder, (TrainTicket) ticket);
        } else {
            populate((AirplaneHolder) holder, (TicketAirPlane) ticket);
        }

        return view;
    }

    /**
     * Plane rows join the two city names with a dash for the title and append a dollar sign to the
     * price, so a price of 120 shows as 120$.
     */
    private void populate(AirplaneHolder holder, TicketAirPlane ticket) {
        holder.tvName.setText(ticket.getDepartureCityName() + " - " + ticket.getArrivalCityName());
        holder.tvPrice.setText(ticket.getPrice() + "$");
        holder.tvDepartStation.setText(ticket.getDepartureCityName());
        holder.tvArriveStation.setText(ticket.getArrivalCityName());
        // The status text is looked up from the status code using the inflater's context.
        holder.tvStatus.setText(AirPlaneUserBooking.getTicketStatus(ticket.getStatus(), inflater.getContext()));

        // Departure and arrival each fill an hour label and a day label from the same text, which
        // is parsed once per label.
        holder.tvDepartHour.setText(getHour(ticket.getDepartureTime()));
        holder.tvDepartDay.setText(getDate(ticket.getDepartureTime()));

        holder.tvArriveHour.setText(getHour(ticket.getArrivalTime()));
        holder.tvArriveDay.setText(getDate(ticket.getArrivalTime()));
    }

    private void populate(TrainHolder holder, TrainTicket trainTicket) {
        // The train title is the train number, the departure station, a dash, and the arrival
        // station.
        holder.tvName.setText(trainTicket.getTrainNumer() + " "
                + trainTicket.getDepartStation() + " - "
                + trainTicket.getArriveStation());

        // The status line joins the seats label, the seats text, a semicolon, and the order status
        // string from its resource id.
        holder.tvStatus.setText(context.getString(R.string.seats_) + trainTicket.getSeatsStr() +
                "; " + context.getString(trainTicket.getOrderStatusResId()));

        holder.tvDepartStation.setText(trainTicket.getDepartStation());
        holder.tvArriveStation.setText(trainTicket.getArriveStation());

        // Train rows have no day labels, so the hour labels get both the day and the time. With
        // three y letters the year is printed in full, since only exactly two are cut to two
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy HH:mm");
        holder.tvDepartHour.setText(sdf.format(new Date(trainTicket.getDepartTime())));
        holder.tvArriveHour.setText(sdf.format(new Date(trainTicket.getArriveTime())));

    }

    /**
     * Parses with df and reformats as hour and minute without a leading zero on the hour, so a
     * time part of 07:30 gives 7:30. Text that does not match the pattern is logged, and an empty
     * string is returned, which leaves the label blank.
     */
    private String getHour(String time) {
        String hour = "";
        try {
            Date result = df.parse(time);
            hour = formatHour.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hour;
    }

    /**
     * Uses the same parse as getHour, rendered as a two-digit day and the default locale's short
     * month name; on failure it also returns an empty string.
     */
    private String getDate(String time) {
        String hour = "";
        try {
            Date result = df.parse(time);
            hour = formatDate.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return hour;
    }

    /**
     * Adds the plane-only views: the price and the two day labels.
     */
    class AirplaneHolder extends BaseHolder {
        TextView tvPrice;
        TextView tvArriveDay;
        TextView tvDepartDay;
    }

    /**
     * Adds no fields; its class only marks a row as a train row for the instanceof checks in
     * getView.
     */
    class TrainHolder extends BaseHolder {

    }

    /**
     * Views that both row kinds have; each holder is filled once at inflation and kept in the
     * row's tag.
     */
    class BaseHolder {
        TextView tvName;
        TextView tvStatus;
        TextView tvArriveHour;
        TextView tvArriveStation;
        TextView tvDepartHour;
        TextView tvDepartStation;
    }
}
