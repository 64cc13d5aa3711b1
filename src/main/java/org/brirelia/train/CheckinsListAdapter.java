/*
 * Fills list rows with train checkins, using a holder cached in each row's tag so views are looked
 * up only once. Each row shows the train number with its route, the departure and arrival hours
 * and dates, both station names, and a travel-time line. Departure and arrival values are treated
 * as seconds and converted to milliseconds before formatting.
 */
package org.brirelia.train;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.TransportUtils;
import org.brirelia.transport.api.entities.Checkin;

public class CheckinsListAdapter extends ArrayAdapter<Checkin> {

    /**
     * Turns the second-based times into milliseconds for Time.set, so 3600 becomes 3,600,000.
     */
    private static final int MILIS = 1000;
    private List<Checkin> items;
    private int rowLayoutId;
    private Context mContext;

    public enum CheckinType {
        PAST, CURRENT, FUTURE
    }

    /**
     * Row ids are the checkin ids rather than positions, so an id stays with its checkin when the
     * list order changes.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getCheckinId();
    }

    public CheckinsListAdapter(Context context, int textViewResourceId, List<Checkin> items) {
        super(context, textViewResourceId, items);
        mContext = context;
        this.items = items;
        this.rowLayoutId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Checkin checkin = items.get(position);
        Holder holder;

        // The holder is built only when a new row is inflated. A reused row gets its holder back
        // from the tag.
        if (v == null) {
            holder = new Holder();
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(rowLayoutId, null);

            holder.txtNumber = (TextView) v.findViewById(R.id.txtUserTripPath);
            holder.tvDepartHour = (TextView) v.findViewById(R.id.tvDepartHour);
            holder.textViewItemTrainDepart = (TextView) v.findViewById(R.id.textViewItemTrainDepart);
            holder.tvDepartStation = (TextView) v.findViewById(R.id.tvDepartStation);
            holder.tvArriveHour = (TextView) v.findViewById(R.id.tvArriveHour);
            holder.textViewItemTrainArrive = (TextView) v.findViewById(R.id.textViewItemTrainArrive);
            holder.tvArriveStation = (TextView) v.findViewById(R.id.tvArriveStation);
            holder.tvTimeToRoad = (TextView) v.findViewById(R.id.tvTimeToRoad);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        // Set data to UI

        StringBuilder stringBuilder = new StringBuilder(checkin.getFullNumber());
        // For example, this gives "123 A - B" for train 123 running from A to B.
        stringBuilder.append(" ").append(checkin.getDepartStationTrain())
                .append(" - ")
                .append(checkin.getArriveStationTrain());

        holder.txtNumber.setText(stringBuilder.toString());

        // Time() uses the device's default time zone, so the shown hours follow the local zone.
        long time = checkin.getDepartTime() * MILIS;
        Time t = new Time();
        t.set(time);

        // The hour is shown with a trailing comma, such as "09:05,", and the date as day.month,
        // such as "07.03".
        holder.tvDepartHour.setText(String.format("%s,", t.format("%H:%M")));
        holder.textViewItemTrainDepart.setText(t.format("%d.%m"));
        holder.tvDepartStation.setText(checkin.getDepartStationTrain());

        time = checkin.getArriveTime() * MILIS;
        t = new Time();
        t.set(time);

        holder.tvArriveHour.setText(String.format("%s,", t.format("%H:%M")));
        holder.textViewItemTrainArrive.setText(t.format("%d.%m"));
        holder.tvArriveStation.setText(checkin.getArriveStationTrain());

        // Shows the arrive label followed by whatever TransportUtils returns for the raw departure
        // and arrival values.
        holder.tvTimeToRoad.setText(String.format("%s %s", getContext().getResources().getString(R.string.arrive), TransportUtils.getTimeToRoad(checkin.getDepartTime(), checkin.getArriveTime())));

        return v;
    }

    /**
     * Compares the raw departure and arrival values with the current time in milliseconds. Both
     * earlier gives PAST, both later gives FUTURE, and anything else, including a value equal to
     * now, gives CURRENT.
     */
    private CheckinType getCheckinType(final Checkin checkin) {
        long cTime = System.currentTimeMillis();
        long dTime = checkin.getDepartTime();
        long aTime = checkin.getArriveTime();
        CheckinType result;
        if (dTime < cTime && aTime < cTime) {
            result = CheckinType.PAST;
        } else if (dTime > cTime && aTime > cTime) {
            result = CheckinType.FUTURE;
        } else {
            result = CheckinType.CURRENT;
        }
        return result;
    }

    /**
     * Caches the row's text views so getView avoids repeated findViewById calls.
     */
    private class Holder {
        TextView txtNumber;
        TextView tvDepartHour;
        TextView textViewItemTrainDepart;
        TextView tvDepartStation;
        TextView tvArriveHour;
        TextView textViewItemTrainArrive;
        TextView tvArriveStation;
        TextView tvTimeToRoad;
    }

}
