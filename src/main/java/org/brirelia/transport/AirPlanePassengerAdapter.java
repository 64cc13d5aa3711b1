/*
 * Supplies the rows of a passenger chooser from a list of AirPlaneBookingFragment.Pass entries.
 * getView and getDropDownView build the same pass_drop_down row, keep its text view in a Hodler
 * tag for reuse, and call populate, which shows the entry's title with its icon on the left.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.fragments.AirPlaneBookingFragment;

public class AirPlanePassengerAdapter extends BaseAdapter {
    private List<AirPlaneBookingFragment.Pass> values;
    private LayoutInflater inflater;

    /**
     * Keeps the caller's list itself, so later changes to that list show after
     * notifyDataSetChanged.
     */
    public AirPlanePassengerAdapter(List<AirPlaneBookingFragment.Pass> values, Context context) {
        this.values = values;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public AirPlaneBookingFragment.Pass getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries have no distinct ids; every position returns 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pass_drop_down, null);
            holder = new Hodler();
            holder.title = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (Hodler) convertView.getTag();
        }
        populate(holder, values.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Hodler holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pass_drop_down, null);
            holder = new Hodler();
            holder.title = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (Hodler) convertView.getTag();
        }
        populate(holder, values.get(position));
        return convertView;
    }

    private void populate(Hodler holder, AirPlaneBookingFragment.Pass pass) {
        holder.title.setText(pass.getTitle());
        // getIconId() is a drawable resource id placed on the left; 0 in the other three slots
        // means no drawable there.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(pass.getIconId(), 0,
                0, 0);
    }

    class Hodler {
        TextView title;
    }

}
