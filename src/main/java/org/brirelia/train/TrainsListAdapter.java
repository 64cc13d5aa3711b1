/*
 * Binds a list of TrainInfo items to rows of the train item layout for an Android list. For each
 * row, getView inflates the layout and wraps it in a ViewHolderTrain. It then fills in the train
 * number, route, formatted departure and arrival times and total people count. It also attaches
 * the same values as keyed tags on the row's trainItemView, and shows or hides one sub-view
 * depending on whether anyone is on the train.
 */
package org.brirelia.train;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.domain.TrainInfo;
import org.brirelia.holders.ViewHolderTrain;

/**
 * Adapter for the trains list
 * 
 */
public class TrainsListAdapter extends ArrayAdapter<TrainInfo> {

	/**
	 * Used both for the ArrayAdapter constructor and for inflating each row, so the two always
	 * agree.
	 */
	private static final int LAYOUT_RESOURCE = R.layout.item_list_train;
	private LayoutInflater vi;

	public TrainsListAdapter(final Activity activity, final List<TrainInfo> items) {
		super(activity, LAYOUT_RESOURCE, items);
		this.vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final TrainInfo entity = getItem(position);

		if (entity != null) {

			// A fresh view is inflated on every call instead of reusing the passed convertView, so
			// each row gets a new holder and starts from the layout's default state.
			convertView = vi.inflate(LAYOUT_RESOURCE, null);

			final ViewHolderTrain holder = new ViewHolderTrain(convertView);

			holder.textViewItemTrainNumber.setText(entity.getFullNumber());
			holder.textViewItemTrainName.setText(entity.getFrom() + " -" + entity.getTo());

			// Time.set takes epoch milliseconds, and a Time built with the no-argument constructor
			// formats in the device's default time zone.
			final Time timeDepart = new Time();
			timeDepart.set(entity.getDepartTime());
			// The resource string receives two %s values, the day.month.year date and the 24-hour
			// hour:minute time, and is passed through Html.fromHtml, so the resource may contain
			// markup.
			final String txtDepart = String.format(BaseApplication.context.getResources().getString(R.string.train_date),
					timeDepart.format("%d.%m.%Y"),
					timeDepart.format("%H:%M"));

			holder.textViewItemTrainDepart.setText(Html.fromHtml(txtDepart));

			final Time timeArrive = new Time();
			timeArrive.set(entity.getArriveTime());
			final String txtArrive = String.format(BaseApplication.context.getResources().getString(R.string.train_date),
					timeArrive.format("%d.%m.%Y"),
					timeArrive.format("%H:%M"));

			holder.textViewItemTrainArrive.setText(Html.fromHtml(txtArrive));

			// Appending an empty string turns the count into text; passing the bare int to setText
			// would make TextView treat it as a resource id.
			holder.textViewItemTrainCountTotal.setText(entity.getTotalPeoples() + "");

			// The values are stored as keyed tags so code holding this row view can read the
			// train's data without the adapter.
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_train_number_id, entity.getFullNumber());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_city_from_id, entity.getFrom());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_city_to_id, entity.getTo());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_depart_time_id, entity.getDepartTime());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_arrive_time_id, entity.getArriveTime());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_friend_count_id, entity.getFriendCount());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_total_peoples_id, entity.getTotalPeoples());
			convertView.findViewById(R.id.trainItemView).setTag(R.id.key_free_tickets_id, entity.getFreeTickets());

			// The sub-view is shown only when at least one person is counted on the train.
			if (entity.getTotalPeoples() == 0) {
				convertView.findViewById(R.id.checkinItemView4).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.checkinItemView4).setVisibility(View.VISIBLE);
			}
		}

		// When getItem returns null, the incoming convertView is returned unchanged.
		return convertView;
	}
}
