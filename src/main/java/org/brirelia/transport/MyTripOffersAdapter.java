/*
 * Binds a list of trip offers to the rows of an AdapterView, using one list_item_my_trip_offers
 * row per offer. getView inflates a row only when no recycled view is supplied, and it caches the
 * row's child views in a ViewHolder stored as the view tag. It then calls populate, which writes
 * the owner's name and position, the optional seat count, the from and to cities with their dates
 * and times, and the transport-type icons. The list is held by reference, so the count, items and
 * ids follow its current contents. The constructor also reads the current profile from the model's
 * proxy registry.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.TripOffer;

public class MyTripOffersAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so the positions the framework passes in index straight into this list.
	 */
	private List<TripOffer> tripOffersList;

	/**
	 * Both formatters use the device's default locale and time zone and are shared by every row,
	 * so they must only be used on the UI thread.
	 */
	private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
	private Profile profile;

	public MyTripOffersAdapter(Context context, List<TripOffer> ticketList) {
		inflater = LayoutInflater.from(context);
		this.tripOffersList = ticketList;
		this.context = context;
		// The cast assumes the object registered under "profile.proxy" is a ProfileProxy; anything
		// else throws ClassCastException here.
		ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		this.profile = proxy.getProfile();
	}

	@Override
	public int getCount() {
		return tripOffersList.size();
	}

	@Override
	public Object getItem(int position) {
		return tripOffersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return tripOffersList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is nothing to recycle, so the row is inflated and its
		// children are looked up once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_my_trip_offers, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.position = (TextView) convertView.findViewById(R.id.tvPosition);
			holder.seats = (TextView) convertView.findViewById(R.id.tvAvailableSeats);
			holder.layoutSeats = (LinearLayout) convertView.findViewById(R.id.layoutSeats);

			holder.departPlace = (TextView) convertView.findViewById(R.id.tvDepartStation);
			holder.departHour = (TextView) convertView.findViewById(R.id.tvDepartHour);
			holder.departDate = (TextView) convertView.findViewById(R.id.tvDepartDate);

			holder.arrivePlace = (TextView) convertView.findViewById(R.id.tvArriveStation);
			holder.arriveHour = (TextView) convertView.findViewById(R.id.tvArriveHour);
			holder.arriveDate = (TextView) convertView.findViewById(R.id.tvArriveDate);

			holder.ivTrain = (ImageView) convertView.findViewById(R.id.ivTrain);
			holder.ivPlane = (ImageView) convertView.findViewById(R.id.ivPlane);
			holder.ivBus = (ImageView) convertView.findViewById(R.id.ivBus);
			holder.ivCar = (ImageView) convertView.findViewById(R.id.ivCar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		populate(holder, tripOffersList.get(position));

		return convertView;
	}

	private void populate(ViewHolder holder, TripOffer tripOffer) {
		People owner = tripOffer.getOwner();
		holder.name.setText(owner.getFirstName() + " " + owner.getLastName());
		holder.position.setText(owner.getPosition());
		// A null seat count hides the whole seats block instead of showing an empty value.
		if (tripOffer.getSeats() != null) {
			holder.layoutSeats.setVisibility(View.VISIBLE);
			holder.seats.setText(String.valueOf(tripOffer.getSeats()));
		} else {
			holder.layoutSeats.setVisibility(View.GONE);
		}
		holder.departPlace.setText(tripOffer.getCityFrom());
		// Start and end dates are seconds since the epoch, multiplied by 1000L in long arithmetic
		// to get milliseconds; for example 3600 becomes 3,600,000 ms, one hour past the epoch,
		// which is then shown as day-month and as hour:minute.
		holder.departDate.setText(formatDate.format(new Date(tripOffer.getStartDate() * 1000L)));
		holder.departHour.setText(formatHour.format(new Date(tripOffer.getStartDate() * 1000L)));

		holder.arrivePlace.setText(tripOffer.getCityTo());
		holder.arriveDate.setText(formatDate.format(new Date(tripOffer.getEndDate() * 1000L)));
		holder.arriveHour.setText(formatHour.format(new Date(tripOffer.getEndDate() * 1000L)));

		// Icons change only when a transport object is present; each flag shows or hides its own
		// icon independently, so several icons can be visible at once.
		TripOffer.Transport transport = tripOffer.getTransport();
		if(transport != null) {
			setImage(holder.ivTrain, transport.isTrain());
			setImage(holder.ivPlane, transport.isPlane());
			setImage(holder.ivBus, transport.isBus());
			setImage(holder.ivCar, transport.isCar());
		}
	}

	/**
	 * Maps the flag to VISIBLE or GONE; GONE also frees the icon's space in the layout.
	 */
	private void setImage(ImageView imageView, boolean isShow) {
		if (isShow) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	class ViewHolder {
		TextView name;
		TextView position;
		TextView seats;
		LinearLayout layoutSeats;
		TextView departPlace;
		TextView departHour;
		TextView departDate;
		TextView arrivePlace;
		TextView arriveHour;
		TextView arriveDate;
		ImageView ivTrain;
		ImageView ivPlane;
		ImageView ivBus;
		ImageView ivCar;
	}
}
