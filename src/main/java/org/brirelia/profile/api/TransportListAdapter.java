/*
 * Renders each Checkin as a list row showing the train number, a "from - to" route, and departure
 * and arrival lines. Each line is formatted from one string resource with station, date and time,
 * then parsed as HTML. Rows are recycled through convertView and inflated only when none is
 * supplied. The raw departure value is written to the debug log on every bind.
 */
package org.brirelia.profile.api;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.utils.L;

public class TransportListAdapter extends ArrayAdapter<Checkin> {

    public enum CheckinType {
        PAST, CURRENT, FUTURE
    }

    private ArrayList<Checkin> items;
    private Context mContext;
    private int rowLayoutId;

    /**
     * textViewResourceId is kept as the layout inflated for each row.
     */
    public TransportListAdapter(Context context, int textViewResourceId, ArrayList<Checkin> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        this.rowLayoutId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Checkin checkin = items.get(position);

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's layout parameters from XML are not
            // applied.
            v = vi.inflate(rowLayoutId, null);
        }
        View mainView = v.findViewById(R.id.checkinItemView1);
        // The Checkin is attached to the row's main view so click handlers can get it back from
        // the view.
        mainView.setTag(checkin);

        TextView txtNumber = ((TextView) v.findViewById(R.id.txtNumber));
        txtNumber.setText(checkin.getTrainNumber());

        TextView txtName = ((TextView) v.findViewById(R.id.txtName));
        txtName.setText(checkin.getTrainFrom() + " - " + checkin.getTrainTo());

        Time depart = new Time();
        // Time.set(long) reads the value as epoch milliseconds in the default time zone.
        depart.set(checkin.getDepartTime());
        L.d("heckin.getDepartTime(): " + checkin.getDepartTime());

        // checkin_address takes station, date and time; 14:07 on 5 March 2015 gives "05.03.2015"
        // and "14:07".
        String departAddress = String.format(mContext.getResources().getString(R.string.checkin_address), checkin.getDepartStation(), depart.format("%d.%m.%Y"), depart.format("%H:%M"));

        TextView departTime = ((TextView) v.findViewById(R.id.textViewItemTrainDepart));
        // fromHtml lets markup in the resource style parts of the line.
        departTime.setText(Html.fromHtml(departAddress));

        Time arrive = new Time();
        arrive.set(checkin.getArriveTime()/1000);

        String arriveAddress = String.format(mContext.getResources().getString(R.string.checkin_address), checkin.getArriveStation(), arrive.format("%d.%m.%Y"), arrive.format("%H:%M"));

        TextView arriveTime = ((TextView) v.findViewById(R.id.textViewItemTrainArrive));
        arriveTime.setText(Html.fromHtml(arriveAddress));

        return v;
    }
}
