/*
 * ArrayAdapter builds the platform rows and takes each label from FilterItem.toString; getView and
 * getDropDownView both pass the row it returns through withIcon, which only adds the item's icon.
 */
package org.brirelia.useractivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for the activity filter: each row shows the item's label with its icon on the
 * left, both in the closed spinner and in the drop-down list.
 */
public class FilterAdapter extends ArrayAdapter<FilterItem> {

    public FilterAdapter(Context context, List<FilterItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The platform rows are plain TextViews holding the label; the icon goes in as their left
     * compound drawable.
     */
    private View withIcon(View row, int position) {
        if (row instanceof TextView) {
            TextView textView = (TextView) row;
            FilterItem item = getItem(position);
            // A null item gives 0, which clears the left drawable, so a recycled row never keeps
            // another item's icon.
            int icon = item != null ? item.getImageResId() : 0;
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // This is 8 dp converted to pixels and truncated: density 2.0 gives 16 px and 1.5
            // gives 12 px.
            textView.setCompoundDrawablePadding(
                    (int) (8 * getContext().getResources().getDisplayMetrics().density));
        }
        return row;
    }
}
