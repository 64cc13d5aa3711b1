/*
 * Fills each list row with a vehicle's number, its price in UAH and its seat count. It also tags
 * the row's container with the vehicle's id, number and cost, so code holding the row can tell
 * which vehicle it shows. Rows alternate between two background colours.
 */
package org.brirelia.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.R;

public class VehicleListAdapter extends ArrayAdapter<Vehicle> {

    public enum CheckinType{
        PAST,
        CURRENT,
        FUTURE
    }

    private Context mContext;
    private int rowLayoutId;
    private ArrayList<Vehicle> items;

    public VehicleListAdapter(Context context, int textViewResourceId,
                           ArrayList<Vehicle> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        items = objects;
        rowLayoutId = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Vehicle item = items.get(position);
        View v = convertView;
        if(v == null)
        {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // New rows are inflated from the layout id given to the constructor, with no parent.
            v = vi.inflate(rowLayoutId, null);
        }
        TextView vehicleNumber = (TextView) v.findViewById(R.id.txtVehicleNumber);
        // The empty-string prefix turns the int into text, because passing the int directly would
        // select setText's resource-id overload.
        vehicleNumber.setText(""+item.getNumber());

        TextView price = (TextView) v.findViewById(R.id.txtPrice);
        price.setText(item.getCost() + " UAH");

        TextView seats = (TextView) v.findViewById(R.id.txtFreeSeats);
        seats.setText(""+item.getSeatsCount());

        LinearLayout vehicleView = (LinearLayout) v.findViewById(R.id.vehicleView);
        vehicleView.setTag(R.id.key_vehicle_id, item.getId());
        vehicleView.setTag(R.id.key_vehicle_number_id, item.getNumber());
        vehicleView.setTag(R.id.key_vehicle_ticket_coast_id, item.getCost());

        // Even positions, starting at 0, get the even colour and odd positions the odd colour, and
        // every reused row has its colour set again.
        if(position%2==0){
            vehicleView.setBackgroundColor(mContext.getResources().getColor(R.color.tickets_vehicle_even));
        }else{
            vehicleView.setBackgroundColor(mContext.getResources().getColor(R.color.tickets_vehicle_odd));
        }

        return v;
    }


}
