/*
 * Feeds an expandable list whose groups are the inner lists of listContent; each inner list holds
 * People or TripOffer objects. A group row shows a bold heading chosen by the type of the group's
 * first element, plus the element count. For each child, the adapter inflates a new row from the
 * layout that matches the child's type and fills it with populatePeople or populateOffer. Group
 * ids equal the group positions.
 */
package org.brirelia.transport;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.utils.EWLoader;

public class PeoplesExpandAdapter implements ExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The outer list holds the groups and each inner list holds a group's children; it is held by
	 * reference and indexed directly by group and child position.
	 */
	private List<List<Object>> listContent;
	/**
	 * Scratch Calendar that is replaced on each people bind that has a check-in.
	 */
	private Calendar calendar;
	protected static final int DEFAULT_LOGO_SIZE = 50;
	/**
	 * Loaded once in the constructor and passed to the round-corner avatar loader for people rows.
	 */
	private Drawable mDefaultAvatarDrawable;

	public PeoplesExpandAdapter(Context context, List<List<Object>> listContent) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listContent = listContent;
		mDefaultAvatarDrawable = context.getResources().getDrawable(R.drawable.ic_social_person);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listContent.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listContent.get(groupPosition).size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listContent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listContent.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// All group rows share one layout, so a recycled convertView is reused and every text on
		// it is set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.peoples_group_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.tvGroupName);
		item.setTypeface(null, Typeface.BOLD);
		item.setText(getGroupName(groupPosition));
		TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		// Shows the child count in brackets, so a group of 3 reads "(3)".
		tvCount.setText("(" + listContent.get(groupPosition).size() + ")");

		return convertView;
	}

	/**
	 * Reads element 0, so each group must be non-empty or get throws IndexOutOfBoundsException.
	 * People is checked before TripOffer, and any other type falls back to the literal "Peoples".
	 */
	private String getGroupName(int groupPosition) {
		String str = null;
		if (listContent.get(groupPosition).get(0) instanceof People) {
			str = context.getString(R.string.people_who_go);
		} else if (listContent.get(groupPosition).get(0) instanceof TripOffer) {
			str = context.getString(R.string.people_who_left_an_offer);
		} else {
			str = "Peoples";
		}
		return str;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A matching child always gets a newly inflated row and any recycled view is ignored,
		// because the two child types use different layouts. A child of neither type returns the
		// given convertView unchanged, which may be null.
		if (listContent.get(groupPosition).get(childPosition) instanceof People) {
			convertView = inflater.inflate(R.layout.list_item_people, null);
			populatePeople(groupPosition, childPosition, convertView);
		}
		if (listContent.get(groupPosition).get(childPosition) instanceof TripOffer) {
			convertView = inflater.inflate(R.layout.list_item_people_offer, null);
			populateOffer(groupPosition, childPosition, convertView);
		}

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	private void populatePeople(int groupPosition, int childPosition, View convertView) {

		ImageView imgThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
		TextView tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
		TextView tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		TextView tvTrainNumber = (TextView) convertView.findViewById(R.id.tvTrainNumber);
		TextView tvArriveStation = (TextView) convertView.findViewById(R.id.tvArriveStation);
		TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);

		People people = (People) listContent.get(groupPosition).get(childPosition);
		// A non-empty URL goes to the round-corner loader with the default avatar drawable;
		// otherwise a rounded-corner background and the person icon are set directly.
		if (people.getAvatarUrl() != null && !people.getAvatarUrl().isEmpty()) {
			EWLoader.loadRoundCornerAvatar(context, people.getAvatarUrl(), 7, DEFAULT_LOGO_SIZE, imgThumb,
					mDefaultAvatarDrawable);
		} else {
			imgThumb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners));
			imgThumb.setImageResource(R.drawable.ic_social_person);
		}
		// The name is set in Roboto Light; null name parts print as "null".
		tvUsername.setText(String.format("%s %s", people.getFirstName(), people.getLastName()));
		Fonts.setFontRobotoLight(tvUsername, context);

		if (people.getPosition() != null && !people.getPosition().isEmpty()) {
			tvPosition.setVisibility(View.VISIBLE);
			tvPosition.setText(people.getPosition());
		} else {
			tvPosition.setVisibility(View.GONE);
		}
		if (people.getStatus() != null && !people.getStatus().isEmpty()) {
			tvStatus.setVisibility(View.VISIBLE);
			tvStatus.setText(people.getStatus());
		} else {
			tvStatus.setVisibility(View.GONE);
		}
		// Without a check-in, the train, arrival and date views keep what the freshly inflated
		// layout holds, which is never stale because this row is not recycled.
		Checkin checkin = people.getCheckin();
		if (checkin != null) {
			// Joins the full number and the passenger's depart station; the arrival shown below it
			// is the train's arrival station, not the passenger's.
			tvTrainNumber.setText(String.format("%s %s", checkin.getFullNumber(), checkin.getDepartStationPassenger()));
			Fonts.setFontRobotoRegular(tvTrainNumber, context);

			tvArriveStation.setText(checkin.getArriveStationTrain());
			Fonts.setFontRobotoRegular(tvArriveStation, context);

			calendar = Calendar.getInstance();
			// The depart time is in seconds and is multiplied by 1000 to get milliseconds. It is
			// then formatted as day, two-digit month and hour:minute in the default time zone.
			calendar.setTime(new Date(checkin.getDepartTime() * 1000));
			SimpleDateFormat sdf = new SimpleDateFormat("d.MM, HH:mm");
			tvDate.setText(sdf.format(calendar.getTime()));
			Fonts.setFontRobotoLight(tvDate, context);
		}

	}

	private void populateOffer(int groupPosition, int childPosition, View convertView) {
		ImageView imgThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
		TextView tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
		TextView tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		ImageView ivTrain = (ImageView) convertView.findViewById(R.id.ivTrain);
		ImageView ivPlane = (ImageView) convertView.findViewById(R.id.ivPlane);
		ImageView ivBus = (ImageView) convertView.findViewById(R.id.ivBus);
		ImageView ivCar = (ImageView) convertView.findViewById(R.id.ivCar);

		TripOffer offer = (TripOffer) listContent.get(groupPosition).get(childPosition);
		// The row shows the offer's owner; the avatar, name, position and status follow the same
		// null-or-empty rules as the people rows.
		People people = offer.getOwner();
		if (people.getAvatarUrl() != null && !people.getAvatarUrl().isEmpty()) {
			EWLoader.load(context, R.drawable.ic_social_person, people.getAvatarUrl(), imgThumb);
		} else {
			imgThumb.setImageResource(R.drawable.ic_social_person);
			imgThumb.setBackgroundColor(Color.WHITE);
		}
		tvUsername.setText(people.getFirstName() + " " + people.getLastName());
		if (people.getPosition() != null && !people.getPosition().isEmpty()) {
			tvPosition.setVisibility(View.VISIBLE);
			tvPosition.setText(people.getPosition());
		} else {
			tvPosition.setVisibility(View.GONE);
		}
		if (people.getStatus() != null && !people.getStatus().isEmpty()) {
			tvStatus.setVisibility(View.VISIBLE);
			tvStatus.setText(people.getStatus());
		} else {
			tvStatus.setVisibility(View.GONE);
		}
		TripOffer.Transport transport = offer.getTransport();
		// Icons are set only when transport is present; otherwise they keep their state from the
		// inflated layout.
		if (transport != null) {
			setImage(ivTrain, transport.isTrain());
			setImage(ivPlane, transport.isPlane());
			setImage(ivBus, transport.isBus());
			setImage(ivCar, transport.isCar());
		}
	}

	/**
	 * Shows the icon with VISIBLE for true and removes it from the layout with GONE for false.
	 */
	private void setImage(ImageView imageView, boolean isShow) {
		if (isShow) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

}
