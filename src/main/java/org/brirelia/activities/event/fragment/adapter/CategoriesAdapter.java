/*
 * Adapts a list of categories to filter rows inflated from one layout.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.Category;

/**
 * Rows of the event filter's category list: the category name and a check box showing whether it
 * is chosen. The list owner toggles the category on a row click and calls notifyDataSetChanged.
 */
public class CategoriesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the owner makes show after notifyDataSetChanged.
     */
    private final List<Category> categories;

    public CategoriesAdapter(Context context, List<Category> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so the other methods are never asked for a position.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Holds only while the category ids in the list are unique, since getItemId returns them
        // as the row ids.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as they were, so the title and the check box are both set on
        // every call to clear the old row's state.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_filter_category, parent, false);
        Category category = getItem(position);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(category.getName());
        ((CheckBox) view.findViewById(R.id.checkBox)).setChecked(category.isChecked());
        return view;
    }
}
