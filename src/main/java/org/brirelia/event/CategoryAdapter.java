/*
 * Shows a list of (id, title) pairs as category rows. Each row displays the pair's string and
 * carries the pair's integer as the tag of its categoryView, so that view can be mapped back to
 * the category id. A view passed in by the list is reused rather than inflated again.
 */
package org.brirelia.event;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;

public class CategoryAdapter extends ArrayAdapter<Pair<Integer, String>> {

    private Context mContext;

    private List<Pair<Integer, String>> items;

    private final static int LAYOUT_RESOURCE = R.layout.item_event_category;

    public CategoryAdapter(Context context, List<Pair<Integer, String>> items) {
        super(context, R.layout.item_event_category, items);
        mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Integer, String> category = items.get(position);
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so root layout params from the XML are not applied; only
            // the first use of each row reaches this line.
            v = vi.inflate(LAYOUT_RESOURCE, null);
        }
        ((TextView) v.findViewById(R.id.txtTitle)).setText(category.second);
        v.findViewById(R.id.categoryView).setTag(category.first);
        return v;
    }

}
