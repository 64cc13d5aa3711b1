package org.brirelia.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.R;
import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.utility.Fonts;

/**
 * Adapter to list of prices of ride.
 * Shows name, price and distance.
 *
 * @see android.widget.ArrayAdapter
 */
public class PricesRideAdapter extends ArrayAdapter<PriceOfRide.Price> {

    public PricesRideAdapter(Context context) {
        super(context, R.layout.ride_price_row, new ArrayList<PriceOfRide.Price>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PriceOfRide.Price price = getItem(position);
        final RideHolder holder;
        if (convertView == null) {
            holder = new RideHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ride_price_row, parent, false);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            // The price field is bound to R.id.price and the distance field to R.id.distance, so
            // each value appears in the view with its own id.
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.distance = (TextView)convertView.findViewById(R.id.distance);

            convertView.setTag(holder);
        } else {
            holder = (RideHolder)convertView.getTag();
        }
        holder.name.setText(price.getName());
        Fonts.setFontRobotoThin(holder.name, getContext());
        holder.price.setText(price.getPrice());
        // The distance is shown with a "km" suffix, for example a distance of 5 becomes "5 km".
        holder.distance.setText(String.format("%s %s", price.getDistance(), "km"));
        return convertView;
    }

    private class RideHolder {
        TextView name;
        TextView price;
        TextView distance;
    }
}
