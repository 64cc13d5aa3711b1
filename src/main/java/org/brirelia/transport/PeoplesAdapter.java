/*
 * Shows a flat list of people in list_item_people rows, recycling them through a ViewHolder stored
 * in the view tag. populate fills in the avatar, the name, an optional position and status, and a
 * check-in line. It shows the title view only on the first row, so the title works as a single
 * header above the list. Item ids are each person's user id parsed as a long.
 */
package org.brirelia.transport;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.EWLoader;

public class PeoplesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<People> peoplesList;

	public PeoplesAdapter(Context context, List<People> peoplesList) {
		inflater = LayoutInflater.from(context);
		this.peoplesList = peoplesList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return peoplesList.size();
	}

	@Override
	public Object getItem(int position) {
		return peoplesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The user id must be a decimal string within long range; otherwise Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(peoplesList.get(position).getUserId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_people, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvTrainNumber = (TextView) convertView.findViewById(R.id.tvTrainNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		populate(holder, position);

		return convertView;
	}

	private void populate(ViewHolder holder, int position) {
		People people = peoplesList.get(position);
		// With a non-empty URL the loader fetches the avatar and uses the generic person icon as
		// its fallback; otherwise the icon is set directly on a white background.
		if (people.getAvatarUrl() != null && !people.getAvatarUrl().isEmpty()) {
			EWLoader.load(context, R.drawable.ic_social_person, people.getAvatarUrl(), holder.imgThumb);
		} else {
			holder.imgThumb.setImageResource(R.drawable.ic_social_person);
			holder.imgThumb.setBackgroundColor(Color.WHITE);
		}
		// Null name parts print as "null" through String.format.
		holder.tvUsername.setText(String.format("%s %s", people.getFirstName(), people.getLastName()));
		// Null and empty values are treated the same way: the view is hidden with GONE. It is made
		// VISIBLE again when a later bind has a value, which keeps recycled rows correct.
		if (people.getPosition() != null && !people.getPosition().isEmpty()) {
			holder.tvPosition.setVisibility(View.VISIBLE);
			holder.tvPosition.setText(people.getPosition());
		} else {
			holder.tvPosition.setVisibility(View.GONE);
		}
		if (people.getStatus() != null && !people.getStatus().isEmpty()) {
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(people.getStatus());
		} else {
			holder.tvStatus.setVisibility(View.GONE);
		}

		// Only position 0 shows the title, so the header appears once at the top; every other row,
		// recycled or not, resets it to GONE.
		int visibility = View.GONE;
		if (position == 0) {
			visibility = View.VISIBLE;
		}
		holder.tvTitle.setVisibility(visibility);
		// the separator view is never looked up in getView
		if (holder.layoutSeparator != null) {
			holder.layoutSeparator.setVisibility(visibility);
		}
		
		// Without a check-in the train number text is cleared.
		Checkin checkin = people.getCheckin();
		if (checkin != null) {
			// Builds the numero sign, the full number, and then the passenger's depart and arrive
			// stations, for example "№ 123, A B".
			holder.tvTrainNumber.setText(String.format("\u2116 %s, %s %s", checkin.getFullNumber(),
					checkin.getDepartStationPassenger(), checkin.getArriveStationPassenger()));
		} else {
			holder.tvTrainNumber.setText("");
		}
	}

	/**
	 * Child views looked up once per inflated row and reused on every later bind.
	 */
	class ViewHolder {
		TextView tvTitle;
		ImageView imgThumb;
		TextView tvUsername;
		TextView tvPosition;
		TextView tvStatus;
		TextView tvTrainNumber;
		LinearLayout layoutSeparator;
	}
}
