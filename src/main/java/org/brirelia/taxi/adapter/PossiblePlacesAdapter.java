/*
 * Lists address suggestions as TaxiPlace rows, showing a powered-by label under the last row only.
 * addAll replaces both the adapter's items and the list kept in mPlaceList. getPlace reads from
 * that list by position, and the Filter returns it unchanged with an empty publishResults, so
 * filtering leaves the shown rows as they are.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brirelia.R;
import org.brirelia.taxi.pojo.TaxiPlace;
import org.brirelia.taxi.utility.Fonts;

/**
 * Adapter that show list of possible places.
 *
 * @see android.widget.ArrayAdapter
 */
public class PossiblePlacesAdapter extends ArrayAdapter<TaxiPlace> implements Filterable {

    /**
     * Refers to the collection passed to the last non-empty addAll call.
     */
    private List<TaxiPlace> mPlaceList = new ArrayList<>();

    public PossiblePlacesAdapter(Context context) {
        super(context, R.layout.row_posible_places, new ArrayList<TaxiPlace>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaxiPlace place = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_posible_places, parent, false);

            holder.address = (TextView)convertView.findViewById(R.id.address);
            holder.label = (ImageView)convertView.findViewById(R.id.poweredBy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The label is hidden first because rows are recycled.
        holder.label.setVisibility(View.GONE);

        Fonts.setFontRobotoLight(holder.address, getContext());

        holder.address.setText(place.getAddress());

        // With 3 items, position 2 gives 3 == 3, so only the last row shows the label.
        if (getCount() == position+1) {
            holder.label.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The whole list is returned whatever the constraint is.
                results.values = mPlaceList;
                results.count = mPlaceList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {}
        };
    }

    @Override
    public void addAll(Collection<? extends TaxiPlace> collection) {
        // An empty collection is ignored, so the previous suggestions stay; the collection must be
        // an ArrayList, or the cast throws ClassCastException.
        if (collection.size() != 0) {
            clear();
            mPlaceList = (ArrayList<TaxiPlace>)collection;
            super.addAll(collection);
        }
    }

    public TaxiPlace getPlace(int position) {
        // Returns null for a place without coordinates; position must lie within mPlaceList.
        return mPlaceList != null && mPlaceList.get(position).getLatLng() != null ? mPlaceList.get(position) : null;
    }

    private class ViewHolder {
        TextView address;
        ImageView label;
    }

}
