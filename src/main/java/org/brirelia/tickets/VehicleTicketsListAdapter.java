/*
 * Turns a list of seat tickets into rows, reusing row views the list hands back. Each row holds
 * two alternative panels: tickets of types KEY_1 to KEY_5 use the vehicleFreeTicketsView panel and
 * also show a passenger name and avatar, while every other type uses vehicleBusyTicketsView. The
 * seat number, price, place icon and seat label are set on every row, and the icon and label come
 * from two switch helpers keyed by ticket type. The background of the visible panel alternates
 * with the parity of the row position.
 */
package org.brirelia.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.ImageLoader;
import org.brirelia.R;

public class VehicleTicketsListAdapter extends ArrayAdapter<Ticket> {

    /**
     * The same list handed to the superclass; getView reads tickets from it directly by position.
     */
    private ArrayList<Ticket> items;
    private Context mContext;
    /**
     * The same price text for every row; getView appends " UAH", so "120" shows as "120 UAH".
     */
    private String mTicketCoast;
    private int rowLayoutId;
    /**
     * A single loader is created in the constructor and shared by every row that needs an avatar.
     */
    private ImageLoader mImageLoader;

    public enum CheckinType {
        PAST, CURRENT, FUTURE
    }

    /**
     * textViewResourceId is kept as the row layout and is inflated whenever the list has no view
     * to reuse.
     */
    public VehicleTicketsListAdapter(Context context, int textViewResourceId, ArrayList<Ticket> items, String ticketCoast) {
        super(context, textViewResourceId, items);
        mContext = context;
        this.items = items;
        this.rowLayoutId = textViewResourceId;
        mTicketCoast = ticketCoast;
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds the previous ticket's content, so every view below is set again
        // on each call.
        View v = convertView;
        final Ticket ticket = items.get(position);
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's XML layout params are not applied.
            v = vi.inflate(rowLayoutId, null);
        }
        LinearLayout visibleTicketView;
        // Both panels get an explicit visibility on every call, because a reused row may still
        // have the other panel showing.
        if (ticket.getType() == Ticket.TicketType.KEY_1 || ticket.getType() == Ticket.TicketType.KEY_2 || ticket.getType() == Ticket.TicketType.KEY_3 ||
                ticket.getType() == Ticket.TicketType.KEY_4 || ticket.getType() == Ticket.TicketType.KEY_5) {
            v.findViewById(R.id.vehicleFreeTicketsView).setVisibility(View.VISIBLE);
            v.findViewById(R.id.vehicleBusyTicketsView).setVisibility(View.GONE);
            visibleTicketView = (LinearLayout) v.findViewById(R.id.vehicleFreeTicketsView);
        } else {
            v.findViewById(R.id.vehicleFreeTicketsView).setVisibility(View.GONE);
            v.findViewById(R.id.vehicleBusyTicketsView).setVisibility(View.VISIBLE);
            visibleTicketView = (LinearLayout) v.findViewById(R.id.vehicleBusyTicketsView);
        }
        visibleTicketView.setVisibility(View.VISIBLE);
        // Add ticket data to UI
        v.findViewById(R.id.chTicket).setTag(ticket);
        ((CheckBox) v.findViewById(R.id.chTicket)).setChecked(ticket.isBooked());
        ((TextView) v.findViewById(R.id.txtTicketNumber1)).setText("#" + ticket.getSeat());
        ((TextView) v.findViewById(R.id.txtTicketNumber2)).setText("#" + ticket.getSeat());
        ((TextView) v.findViewById(R.id.txtPrice)).setText(mTicketCoast + " UAH");
        ((ImageView) v.findViewById(R.id.imgPlace1)).setImageResource(getImgPlaceIndicator(ticket.getType()));
        ((ImageView) v.findViewById(R.id.imgPlace2)).setImageResource(getImgPlaceIndicator(ticket.getType()));
        ((TextView) v.findViewById(R.id.txtSeatType)).setText(getLblPlaceIndicator(ticket.getType()));

        // Add user data if it's free ticket
        if (ticket.getType() == Ticket.TicketType.KEY_1 || ticket.getType() == Ticket.TicketType.KEY_2 || ticket.getType() == Ticket.TicketType.KEY_3 ||
                ticket.getType() == Ticket.TicketType.KEY_4 || ticket.getType() == Ticket.TicketType.KEY_5) {
            // Name and avatar are cleared when missing, so a recycled row does not keep the
            // previous ticket's name or avatar. A free seat without a passenger has no user.
            if (ticket.getUser() != null && ticket.getUser().getFirstName() != null && ticket.getUser().getLastName() != null) {
                ((TextView) v.findViewById(R.id.txtUserName)).setText(ticket.getUser().getFirstName() + " - " + ticket.getUser().getLastName());
            } else {
                ((TextView) v.findViewById(R.id.txtUserName)).setText("");
            }
            if (ticket.getUser() != null && ticket.getUser().getAvatarUrl() != null) {
                mImageLoader.DisplayImage(ticket.getUser().getAvatarUrl(), ((ImageView) v.findViewById(R.id.imgUserAvatar)));

            } else {
                ((ImageView) v.findViewById(R.id.imgUserAvatar)).setImageDrawable(null);
            }
        }


        // Position 0 gets the even colour and position 3 gets the odd one. Only the visible panel
        // is coloured.
        if (position % 2 == 0) {
            visibleTicketView.setBackgroundColor(mContext.getResources().getColor(R.color.tickets_vehicle_even));
        } else {
            visibleTicketView.setBackgroundColor(mContext.getResources().getColor(R.color.tickets_vehicle_odd));
        }
        return v;
    }

    /**
     * Picks the place icon for a ticket type. KEY_1 to KEY_5 map to the *_free drawables and
     * KEY_11 to KEY_15 map to the plain ones. A null type throws NullPointerException at the
     * switch.
     */
    private int getImgPlaceIndicator(final Ticket.TicketType type) {
        int result;
        switch (type) {
            case KEY_1:
                result = R.drawable.img_place_top_free;
                break;
            case KEY_2:
                result = R.drawable.img_place_bottom_free;
                break;
            case KEY_3:
                result = R.drawable.img_place_top_next_free;
                break;
            case KEY_4:
                result = R.drawable.img_place_bottom_next_free;
                break;
            case KEY_5:
                result = R.drawable.img_place_middle_free;
                break;
            case KEY_11:
                result = R.drawable.img_place_top;
                break;
            case KEY_12:
                result = R.drawable.img_place_bottom;
                break;
            case KEY_13:
                result = R.drawable.img_place_top_next;
                break;
            case KEY_14:
                result = R.drawable.img_place_bottom_next;
                break;
            case KEY_15:
                result = R.drawable.img_place_middle;
                break;
            // Any other type gets the same icon as KEY_1.
            default:
                result = R.drawable.img_place_top_free;
                break;
        }
        return result;
    }

    /**
     * Picks the seat-type label string for a ticket type, following the same KEY_1 to KEY_5 and
     * KEY_11 to KEY_15 split as the icon helper. A null type also throws at the switch.
     */
    private int getLblPlaceIndicator(final Ticket.TicketType type) {
        int result;
        switch (type) {
            case KEY_1:
                result = R.string.tickets_seat_type_1;
                break;
            case KEY_2:
                result = R.string.tickets_seat_type_2;
                break;
            case KEY_3:
                result = R.string.tickets_seat_type_3;
                break;
            case KEY_4:
                result = R.string.tickets_seat_type_4;
                break;
            case KEY_5:
                result = R.string.tickets_seat_type_5;
                break;
            case KEY_11:
                result = R.string.tickets_seat_type_11;
                break;
            case KEY_12:
                result = R.string.tickets_seat_type_12;
                break;
            case KEY_13:
                result = R.string.tickets_seat_type_13;
                break;
            case KEY_14:
                result = R.string.tickets_seat_type_14;
                break;
            case KEY_15:
                result = R.string.tickets_seat_type_15;
                break;
            // Types with no case of their own fall back to the KEY_1 label.
            default:
                result = R.string.tickets_seat_type_1;
                break;
        }
        return result;
    }

}
