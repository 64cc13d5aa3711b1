/*
 * Adapts a list of hotel history items to list rows showing an image, star rating, hotel name and
 * price, plus room, stay dates with a night count and reservation status when a booking exists.
 * getView() reuses rows through a ViewHolder kept in the row's tag, and populate() rewrites every
 * field so recycled rows carry no stale data.
 */
package org.brirelia.useractivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.hotels.Utils;
import org.brirelia.hotels.api.entities.BookingResponse;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.utils.EWLoader;

public class HotelsAdapter extends BaseAdapter {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
	    "dd MMM");
    private LayoutInflater inflater;
    private List<HotelHistoryItem> items;
    /**
     * At most two fraction digits and no trailing zeros, so 120.5 prints as 120.5 and 99.999
     * rounds to 100.
     */
    private DecimalFormat formatPrice = new DecimalFormat("##.##");
    private Context context;

    public HotelsAdapter(Context context, List<HotelHistoryItem> listEvents) {
	this.context = context;
	inflater = LayoutInflater.from(context);
	items = listEvents;
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	// The Long id is narrowed to int before widening back to long; HotelsListFragment casts this
	// id to int for its hotelHistoryId argument.
	return items.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	if (convertView == null) {
	    convertView = inflater
		    .inflate(R.layout.list_item_activity_hotel, null);
	    holder = new ViewHolder();
	    holder.ivAvatar = (ImageView) convertView
		    .findViewById(R.id.ivThumb);
	    holder.layoutStars = (LinearLayout) convertView
		    .findViewById(R.id.layoutStars);
	    holder.tvHotelName = (TextView) convertView
		    .findViewById(R.id.tvHotelName);
	    holder.tvRoomName = (TextView) convertView
		    .findViewById(R.id.tvRoomName);
	    holder.tvDates = (TextView) convertView.findViewById(R.id.tvDates);
	    holder.tvStatus = (TextView) convertView
		    .findViewById(R.id.tvStatus);
	    holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	populate(holder, items.get(position));
	return convertView;
    }

    private void populate(ViewHolder holder, HotelHistoryItem historyItem) {
	// The default image is set first so a recycled row never shows the previous item's picture;
	// only URLs longer than five characters are loaded over it.
	holder.ivAvatar.setImageResource(R.drawable.default_event_big);
	String imageUrl = historyItem.getImgUrl();
	if (imageUrl != null && imageUrl.length() > 5) {
	    EWLoader.loadAvatarEvent(inflater.getContext(), imageUrl,
		    holder.ivAvatar);
	}

	// Fills layoutStars from the star count using full, half and empty star drawables.
	Utils.fillRating(context, holder.layoutStars, historyItem.getStars(),
		R.drawable.ic_star_yellow, R.drawable.ic_half_star,
		R.drawable.ic_star_white);

	holder.tvHotelName.setText(historyItem.getHotelName());
	holder.tvPrice.setText(formatPrice.format(historyItem.getPrice()) + " "
		+ historyItem.getCurrency());
	BookingResponse bookingResponse = historyItem.getBookingResponse();
	
    // Without a booking the room, dates and status views are cleared, so a recycled row does not
    // keep the previous item's values.
    if (bookingResponse != null) {
	    holder.tvRoomName.setText(bookingResponse.getRoomDescription());

	    try {
	    	Date dateFrom = BookingResponse.dateFormat.parse(bookingResponse.getArrivalDate());
		    Date dateTo = BookingResponse.dateFormat.parse(bookingResponse.getDepartureDate());
		    
		    // Divides the millisecond gap by 86,400,000 as a double and rounds, so a 72-hour gap
		    // gives 3 and a 71-hour gap from a clock change still gives 3.
		    long nightsCount = Math.round((dateTo.getTime() - dateFrom.getTime()) / Long.valueOf(1000*60*60*24).doubleValue());
		    
		    String datesStr = dateFormat.format(dateFrom) + " - "
			    + dateFormat.format(dateTo) + "(" + nightsCount +" " + context.getString(R.string._nights) +")";
		    holder.tvDates.setText(datesStr);
		    holder.tvDates.setVisibility(View.VISIBLE);
	    } catch (ParseException e) {
		e.printStackTrace();
		holder.tvDates.setVisibility(View.INVISIBLE);
	    }

	    // The status code maps to a string resource id that is resolved through the context.
	    holder.tvStatus.setText(context.getString(
		    bookingResponse.getReservationStatusCode().getNameResId()));

    } else {
	    holder.tvRoomName.setText("");
	    holder.tvDates.setText("");
	    holder.tvStatus.setText("");
    }
}

/**
 * Caches a row's child views so getView() does not look them up again when the row is reused.
 */
class ViewHolder {
    ImageView ivAvatar;
    LinearLayout layoutStars;
    TextView tvHotelName;
    TextView tvRoomName;
    TextView tvDates;
    TextView tvStatus;
    TextView tvPrice;
}
}
