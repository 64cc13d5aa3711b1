/*
 * Supplies strings to an autocomplete text field and shows each item in a TextView row. Its filter
 * does not narrow the list: for any non-null typed text it reports every item, and when publishing
 * it only tells the view that the data changed.
 */
package org.brirelia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    // can be null
    private List<String> mData;
    private LayoutInflater inflater;
    private int resourceId;

    public AutoCompleteAdapter(Context context, int textViewResourceId,  List<String> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = objects;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses the recycled row when one is given; otherwise it inflates the resource without a
        // parent, and that resource must produce a TextView because the view is cast below.
        if (v == null) {
            v = inflater.inflate(resourceId, null);
        }

        TextView text = (TextView) v;
        if(mData != null){
            // position indexes mData directly, so it must be below the list size.
            text.setText(mData.get(position));
        }

        System.out.println("getView:" + mData);
        return v;
    }

    @Override
    public Filter getFilter() {

        Filter custom_filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults f = new FilterResults();

                ArrayList<String> matchItems = new ArrayList<>();
                // every item matches any non-null constraint
                if (constraint != null) {
                    if (mData!= null) {
                        for (String s : mData) {
                            matchItems.add(s);
                        }
                    }
                }
                f.values = matchItems;
                return f;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filter results are not applied; the view keeps showing the adapter's own
                // list.
                AutoCompleteAdapter.this.notifyDataSetChanged();
            }
        };

        return custom_filter;
    }
}
