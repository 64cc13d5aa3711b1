/*
 * Backs a spinner whose closed view is a title listing the selected transport types and whose
 * drop-down rows are check boxes toggling each TransportType's selected flag. A row click flips
 * the flag in the shared list, syncs the check box, reports the position to the listener, then
 * rebuilds the title. getView must run before any toggle, since updateTitle writes to the title
 * view it creates.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.core.OnItemSelectedListener;

public class TransportTypesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TransportType> listTypes;
    private Context context;
    private TextView tvTitle;
    private OnItemSelectedListener checkedChangeListener;
    private int titleResId;

    public TransportTypesAdapter(Context context, List<TransportType> seatsList, int titleResId,
                                 OnItemSelectedListener checkedChangeListener) {
        inflater = LayoutInflater.from(context);
        this.listTypes = seatsList;
        this.context = context;
        this.checkedChangeListener = checkedChangeListener;
        this.titleResId = titleResId;
    }

    @Override
    public int getCount() {
        return listTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return listTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spinner_item_transport, null);
            holder = new ViewHolder();
            holder.cbTransport = (CheckBox) view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        populate(position, holder);
        return view;
    }

    private void populate(final int position, final ViewHolder holder) {
        holder.cbTransport.setText(listTypes.get(position).getText());
        holder.cbTransport.setChecked(listTypes.get(position).isSelected());
        // Set on every bind so it captures this row's position and holder; the TransportType's
        // flag, not the check box, is the source of truth.
        holder.cbTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listTypes.get(position).setSelected(!listTypes.get(position).isSelected());
                holder.cbTransport.setChecked(listTypes.get(position).isSelected());
                checkedChangeListener.onItemSelected(position);
                updateTitle();
            }
        });
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is made on each call and kept in tvTitle, so later toggles update only
        // the latest one.
        tvTitle = new TextView(context);
        updateTitle();
        return tvTitle;
    }

    /**
     * Joins the text of each selected type with " | "; with nothing selected the title falls back
     * to the titleResId string.
     */
    private void updateTitle() {
        StringBuilder str = new StringBuilder();
        int selectedCount = 0;
        for (int i = 0, size = listTypes.size(); i < size; i++) {
            if (listTypes.get(i).isSelected()) {
                str.append(listTypes.get(i).getText());
                str.append(" | ");
                selectedCount ++;
            }
        }
        if(selectedCount > 0) {
            // With A and B selected the builder holds "A | B | "; deleting from length-3 to
            // length-1 removes " |", leaving "A | B ".
            str.delete(str.length() - 3, str.length() - 1);
            tvTitle.setText(str.toString());
        } else tvTitle.setText(titleResId);
        // Makes the spinner redraw so check boxes and title reflect the updated flags.
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox cbTransport;
    }
}
