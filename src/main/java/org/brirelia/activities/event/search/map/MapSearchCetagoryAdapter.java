/*
 * Binds each category of the map filter to a check box row. The row layout given as resource must
 * contain R.id.checkBox. getView writes the category's name and state into the box, and a tick
 * writes back to category.isSelected.
 */
package org.brirelia.activities.event.search.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import org.brirelia.R;

/**
 * Rows of the map category filter: one check box per category, named after it. Ticking a box
 * changes the category object itself, so the dialog saves what the user ticked.
 */
public class MapSearchCetagoryAdapter extends ArrayAdapter<MapEventFilterDialog.Category> {

    private final int resource;
    private final LayoutInflater inflater;

    public MapSearchCetagoryAdapter(Context context, int resource, List<MapEventFilterDialog.Category> categories) {
        super(context, resource, categories);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated against the parent without
        // being attached to it.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        final MapEventFilterDialog.Category category = getItem(position);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The listener is removed first, so setting the state of a recycled row changes no category.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(category.categoryName);
        checkBox.setChecked(category.isSelected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the item of the list given to the constructor, so no notify
                // call is needed for the dialog to read it.
                category.isSelected = isChecked;
            }
        });
        return view;
    }
}
