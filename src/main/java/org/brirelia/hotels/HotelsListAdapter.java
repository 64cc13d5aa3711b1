/*
 * Binds a list of Hotel entities to rows of an Android list view. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag, and hands the holder to
 * populate. populate fills the thumbnail, star and TripAdvisor icon rows, name, distance, room
 * availability and price from the hotel at that position. A recycled row keeps the visibility and
 * text colour it last had, so populate sets these in both branches. The hotel list is held by
 * reference and read on every call.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.brirelia.R;
import org.brirelia.hotels.api.entities.Hotel;
import org.brirelia.utils.EWLoader;

public class HotelsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Hotel> hotels;
	/**
	 * Prints distance with at most three decimal places and no trailing zeros, e.g. 1.23456
	 * becomes 1.235 and 2.0 becomes 2.
	 */
	private DecimalFormat formatDistance = new DecimalFormat("##.###");
	private DecimalFormat formatPrice = new DecimalFormat("##.##");

	public HotelsListAdapter(Context context, List<Hotel> hotels) {
		super();
		this.context = context;
		this.hotels = hotels;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return hotels.size();
	}

	@Override
	public Object getItem(int position) {
		return hotels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the hotel's own ID rather than the position, so the ID follows the hotel and not
		// its place in the list.
		return hotels.get(position).getHotelId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// No recycled row is available, so inflate a new one and look up its child views once;
		// later reuse of the row skips the findViewById calls.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_hotel, null);
			
			holder.ivThumb = (ImageView)convertView.findViewById(R.id.ivThumb);
			holder.layoutStars = (LinearLayout)convertView.findViewById(R.id.layoutStars);
			holder.tvHotelName = (TextView)convertView.findViewById(R.id.tvHotelName);
			holder.layoutRating = (LinearLayout)convertView.findViewById(R.id.layoutRating);
			holder.tvDistance = (TextView)convertView.findViewById(R.id.tvDistance);
			holder.tvDeals = (TextView)convertView.findViewById(R.id.tvDeals);
			holder.tvOldPrice = (TextView)convertView.findViewById(R.id.tvOldPrice);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			holder.tvRooms = (TextView)convertView.findViewById(R.id.tvRooms);
			
			// The tag carries the holder to the else branch below when this row comes back as
			// convertView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		populate(holder, position);
		return convertView;
		
	}
	
	private void populate(ViewHolder holder, int position) {
		Hotel hotel = hotels.get(position);
		
		EWLoader.load(context, R.drawable.bg_hotel_placeholder, hotel.getThumbNailUrl(), holder.ivThumb);
		
		// Both icon rows are rebuilt on each bind, e.g. a 3.5 star rating gives three full stars,
		// one half star and one empty star.
		fillRating(holder.layoutStars, hotel.getHotelRating(), R.drawable.ic_star_yellow, R.drawable.ic_half_star, R.drawable.ic_star_white);
		
		holder.tvHotelName.setText(hotel.getName());
		
		fillRating(holder.layoutRating, hotel.getTripAdvisorRating(), R.drawable.ic_rating_yellow, R.drawable.ic_half_rating, R.drawable.ic_rating_grey);
		
		holder.tvDistance.setText(formatDistance.format(hotel.getProximityDistance()) + " " + hotel.getProximityUnit());
		
		String text;
		// A zero allotment is shown the same as more than five, so only counts 1 to 5 give the
		// rooms-left text, e.g. 3 gives '3 rooms left'.
		if (hotel.getCurrentAllotment() == 0 || hotel.getCurrentAllotment() > 5) {
			text = "5+ rooms available";
		} else {
			text = ((int)hotel.getCurrentAllotment()) + " rooms left";
		}
		holder.tvRooms.setText(text);
		
		// A current rate that differs from the base rate counts as a deal: the old price, the
		// discount badge and the deal colour are shown.
		if (hotel.getAverageRate() != hotel.getAverageBaseRate()) {
			holder.tvDeals.setVisibility(View.VISIBLE);
			holder.tvOldPrice.setVisibility(View.VISIBLE);
			
			
			// Adding .49 before rounding rounds any fraction of .01 or more upward, e.g. 120.2
			// becomes 120.69 and rounds to 121, while 120.0 gives 120.49 and stays 120.
			holder.tvOldPrice.setText((int)Math.round(hotel.getAverageBaseRate() + .49) + " " + hotel.getRateCurrencyCode());
			
			holder.tvPrice.setTextColor(context.getResources().getColor(R.color.deal_text));
			holder.tvPrice.setText((int)Math.round(hotel.getAverageRate() + .49) + " " + hotel.getRateCurrencyCode());
			
			//	-37 %
			int percentage = Math.round(100 - (hotel.getAverageRate() * 100 / hotel.getAverageBaseRate()));
			// The discount is the drop from base to current rate as a whole percent, e.g. a rate
			// of 63 against a base of 100 gives 100 - 63 = 37.
			holder.tvDeals.setText("-" + percentage + " %");
			
		} else {
			// INVISIBLE rather than GONE keeps the space these views take in the row's layout.
			holder.tvDeals.setVisibility(View.INVISIBLE);
			holder.tvOldPrice.setVisibility(View.INVISIBLE);
			
			holder.tvPrice.setTextColor(context.getResources().getColor(R.color.main_app_color));
			holder.tvPrice.setText((int)Math.round(hotel.getAverageRate() + .49) + " " +  hotel.getRateCurrencyCode());
		}
		
	}
	
	/**
	 * Draws one full icon per whole unit of value, one half icon if any fraction remains, then
	 * empty icons until five are shown. Zero gives five empty icons; values above five give that
	 * many full icons and no empty ones.
	 */
	private void fillRating(LinearLayout layout, float value, int drawFull, int drawHalf, int drawNone) {
		layout.removeAllViews();
		
		int full = 0;
		
		layout.removeAllViews();
		for (int i = 0; i < (int)value; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(drawFull);
			layout.addView(iv);
			full++;
		}
		
		if (0 < value - (int)value) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(drawHalf);
			layout.addView(iv);
			full++;
		}
		
		for (int i = full; i < 5; i++) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(drawNone);
			layout.addView(iv);
		}
	}
	
	/**
	 * Caches the row's child views so a recycled row is refilled without searching its view
	 * hierarchy again.
	 */
	private class ViewHolder {
		ImageView ivThumb;
		LinearLayout layoutStars;
		TextView tvHotelName;
		LinearLayout layoutRating;
		TextView tvDistance;
		TextView tvDeals;
		TextView tvOldPrice;
		TextView tvPrice;
		TextView tvRooms;
	}
	
	
	

}
