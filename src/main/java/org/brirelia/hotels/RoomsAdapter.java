/*
 * Binds Room entities to list rows showing room type, value-adds, adult and child counts, bed
 * types and a price. getView inflates a row once and keeps its text views in a Holder set as the
 * row's tag; populate reads the room at that position and fills each view. The description and bed
 * lines are hidden with GONE when there is nothing to show in them.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.brirelia.R;
import org.brirelia.hotels.api.entities.BaseStringStringEntity;
import org.brirelia.hotels.api.entities.ChargeableRateInfo;
import org.brirelia.hotels.api.entities.Room;

public class RoomsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Room> values;
	/**
	 * At most two decimals with trailing zeros dropped, e.g. 89.5 prints as 89.5 and 120.456 as
	 * 120.46.
	 */
	private DecimalFormat formatPrice = new DecimalFormat("##.##");
	
	public RoomsAdapter(Context context, List<Room> values) {
		this.inflater = LayoutInflater.from(context);
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.hotel_orders_item, null);
			holder = new Holder();
			holder.tvRoomName = (TextView)convertView.findViewById(R.id.tvRoomName);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
			holder.tvPeoplesCount = (TextView)convertView.findViewById(R.id.tvPeoplesCount);
			holder.tvBeds = (TextView)convertView.findViewById(R.id.tvBeds);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		populate(position, holder);
		return convertView;
	}
	
	private void populate(int position, Holder holder) {
		Room room = values.get(position);
		
		holder.tvRoomName.setText(room.getRoomTypeDescription());
		
		if (room.getValueAdds().size() > 0) {
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvDescription.setText(getStringFromEntity(room.getValueAdds()));
		} else {
			holder.tvDescription.setVisibility(View.GONE);
		}
		
		// The adult and child counts fill the string resource's format placeholders in that order.
		String peoples = String.format(holder.tvPeoplesCount.getContext().getString(R.string._s_adults_s_childrens),
				room.getRateInfo().getNumberOfAdults(), room.getRateInfo().getNumberOfChildren());
		holder.tvPeoplesCount.setText(peoples);
		
		String beds = getStringFromEntity(room.getBedTypes());
		// An empty bed-type list joins to an empty string, which hides the line.
		if (beds.length() > 0) {
			holder.tvBeds.setVisibility(View.VISIBLE);
			holder.tvBeds.setText(beds);
		} else {
			holder.tvBeds.setVisibility(View.GONE);
		}
		
		ChargeableRateInfo cri = room.getRateInfo().getChargeableRateInfo();
		
		// The default price is the highest nightly rate; for supplier type 'E', matched
		// case-insensitively, the total charge is shown instead.
		float price = cri.getMaxNightlyRate();
		if ("E".equalsIgnoreCase(room.getSupplierType()))
			price = cri.getTotal();
		holder.tvPrice.setText(formatPrice.format(price) + " " + cri.getCurrencyCode());
	}
	
	/**
	 * Joins each entity's description with ' or ' between items, e.g. descriptions A, B and C give
	 * 'A or B or C'; an empty list gives an empty string.
	 */
	private String getStringFromEntity(List<BaseStringStringEntity> values) {
		StringBuffer result = new StringBuffer();
		int size = values.size();
		for (int i = 0; i < size; i++) {
			BaseStringStringEntity entity = values.get(i);
			result.append(entity.getDescription());
			if (i < size - 1) {
				result.append(" or ");
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Holds the row's text views so a recycled row skips the lookups.
	 */
	static class Holder {
		TextView tvRoomName;
		TextView tvBeds;
		TextView tvDescription;
		TextView tvPrice;
		TextView tvPeoplesCount;
	}

}
