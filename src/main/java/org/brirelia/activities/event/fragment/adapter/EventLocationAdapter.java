/*
 * Lists event locations in a RecyclerView, each row showing a name and an address in Roboto
 * Regular. setEventLocationList swaps in a whole list and refreshes every row; until a list is
 * set, the adapter reports zero items. Each bind attaches a click listener to the row's item
 * layout that hands that row's location to the OnItemClick callback. The callback is read at click
 * time, so it may be set after rows are bound.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.taxi.utility.Fonts;

public class EventLocationAdapter extends RecyclerView.Adapter<EventLocationAdapter.EventLocationViewHolder> {

	private List<EventLocation> mEventLocationList;
	private Context mContext;

	private OnItemClick mOnItemClick;

	public EventLocationAdapter(Context context) {
		mContext = context;
	}

	public void setEventLocationList(List<EventLocation> eventLocationList) {
		// The list reference is stored as given.
		mEventLocationList = eventLocationList;
		notifyDataSetChanged();
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		mOnItemClick = onItemClick;
	}

	@Override
	public EventLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_event_location, parent, false);
		return new EventLocationViewHolder(view);
	}

	@Override
	public void onBindViewHolder(EventLocationViewHolder holder, int position) {
		EventLocation eventLocation = mEventLocationList.get(position);
		holder.name.setText(eventLocation.getName());
		holder.address.setText(eventLocation.getAddress());
		// Rebinding replaces the row's listener, so a recycled holder reports the location it
		// shows now, not the one it first showed.
		holder.onClick(eventLocation);
	}

	@Override
	public int getItemCount() {
		return mEventLocationList != null ? mEventLocationList.size() : 0;
	}

	protected class EventLocationViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView address;
		LinearLayout item;

		public EventLocationViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			address = (TextView) itemView.findViewById(R.id.address);
			// Fonts are applied once per holder, when it is created, rather than on every bind.
			Fonts.setFontRobotoRegular(name, mContext);
			Fonts.setFontRobotoRegular(address, mContext);
			item = (LinearLayout) itemView.findViewById(R.id.item);
		}

		public void onClick(final EventLocation eventLocation) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no callback set, clicks do nothing.
					if (mOnItemClick != null) {
						mOnItemClick.itemClick(eventLocation);
					}
				}
			});
		}
	}

	public interface OnItemClick {
		void itemClick(EventLocation eventLocation);
	}

}
