/*
 * Abstract Android Filter that narrows a list of ISearchable items; subclasses supply
 * publishResults to apply the result.
 */
package org.brirelia.hotels;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchFilter extends Filter {
    private List<? extends ISearchable> items;

    public SearchFilter(List<? extends ISearchable> items) {
        this.items = items;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // A null constraint returns the original list object itself, unfiltered.
        if (constraint == null)  {
            filterResults.values = items;
            filterResults.count = items.size();
        } else {
            final ArrayList<ISearchable> p = new ArrayList<>();
            // The query is lowercased before each item's isSeasrchable sees it, and matches keep
            // their original order in a new list.
            final String query = constraint.toString().toLowerCase();
            for (ISearchable item : items) {
                if (item.isSeasrchable(query)) {
                    p.add(item);
                }
            }
            filterResults.values = p;
            filterResults.count = p.size();
        }
        return filterResults;
    }
}
