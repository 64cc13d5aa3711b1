/*
 * Shows one row per Carriage with its number and class, cost and seat count, reusing rows through
 * a ViewHolder kept in the view's tag. The class name comes from a string resource id the carriage
 * supplies, resolved with the stored context.
 */
package org.brirelia.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.Carriage;

public class TrainWagonAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Carriage> carriageList;
    private Context context;

    public TrainWagonAdapter(Context context, List<Carriage> carriageList) {
        inflater = LayoutInflater.from(context);
        this.carriageList = carriageList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return carriageList.size();
    }

    @Override
    public Object getItem(int i) {
        return carriageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the carriage's own id rather than its position.
        return carriageList.get(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            // Inflated with a null parent, so layout params on the row's root element are not
            // applied.
            view = inflater.inflate(R.layout.list_item_carriage, null);
            holder = new ViewHolder();
            holder.tvCarriageNumber = (TextView) view.findViewById(R.id.tvCarriageNumber);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvSeats = (TextView) view.findViewById(R.id.tvSeats);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        populate(holder, carriageList.get(position));
        return view;
    }

    private void populate(ViewHolder holder, Carriage carriage) {
        // Number followed by the resolved class name in parentheses with no space, e.g. number 7
        // gives "7(" plus the class text plus ")".
        holder.tvCarriageNumber.setText(carriage.getNumber() + "("+context.getString(carriage.getClassNameResId())+")");
        holder.tvPrice.setText(String.valueOf(carriage.getCost()));
        // Seat count, a space, then the localized seats label.
        holder.tvSeats.setText(String.valueOf(carriage.getSeats())+" "+context.getString(R.string.seats));
    }

    class ViewHolder {
        TextView tvCarriageNumber;
        TextView tvPrice;
        TextView tvSeats;
    }
}
