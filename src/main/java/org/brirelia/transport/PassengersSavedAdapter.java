/*
 * Lists saved passengers with one list_item_passenger_saved row each, recycling rows through a
 * ViewHolder kept in the view tag. populate builds a display name from whichever name parts are
 * present. It shows a remove icon only for passengers other than the user. Tapping that icon calls
 * onRemovePassenger with the row's position; the hook does nothing here unless a subclass
 * overrides it.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.db.PeopleTickets;

public class PassengersSavedAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PeopleTickets> seatsList;

	public PassengersSavedAdapter(Context context, List<PeopleTickets> seatsList) {
		inflater = LayoutInflater.from(context);
		this.seatsList = seatsList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return seatsList.size();
	}

	@Override
	public Object getItem(int position) {
		return seatsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return seatsList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_passenger_saved, null);
			holder = new ViewHolder();
			holder.imageThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.ivUserAction = (ImageView) convertView.findViewById(R.id.ivUserAction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		populate(holder, position);

		return convertView;
	}

	private void populate(ViewHolder holder, final int position) {
		PeopleTickets people = seatsList.get(position);
		// Null name parts are skipped together with their trailing space: first "Ann", patronymic
		// null and last "Lee" give "Ann Lee", and three null parts give an empty name.
		String username = "";
		username += people.getFirstName() != null ? people.getFirstName() + " " : "";
		username += people.getPatronymic() != null ? people.getPatronymic() + " " : "";
		username += people.getLastName() != null ? people.getLastName() : "";

		holder.tvUserName.setText(username);
		if(!people.isMe()) {
			holder.ivUserAction.setVisibility(View.VISIBLE);
			// A fresh listener is attached on every bind, so a recycled row always reports the
			// position it currently shows.
			holder.ivUserAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemovePassenger(position);
				}
			});
		} else {
			holder.ivUserAction.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty protected hook that receives the tapped row's position; the adapter itself never
	 * changes the list.
	 */
	protected void onRemovePassenger(int position) {
	}

	class ViewHolder {
		ImageView imageThumb;
		TextView tvUserName;
		ImageView ivUserAction;
	}
}
