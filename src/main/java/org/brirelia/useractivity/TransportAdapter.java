/*
 * Turns a list of train check-ins into rows showing the train title, departure and arrival times
 * and dates, how long ago the departure was and, when a ticket is attached, its order status. It
 * keeps a reference to the caller's list rather than a copy, so the owner can change it and call
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * and populate fills that holder from one Checkin.
 */
package org.brirelia.useractivity;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;

public class TransportAdapter extends BaseAdapter {

    /**
     * This is the caller's own list; TransportListFragment clears and refills it and then notifies
     * this adapter.
     */
    private List<Checkin> listCheckins;
    private LayoutInflater inflater;
    /**
     * The hour pattern ends in a comma so it reads in front of the date text.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm,");
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");
    private Context context;


    public TransportAdapter(Context context, List<Checkin> listCheckins) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listCheckins = listCheckins;
    }


    @Override
    public int getCount() {
        return listCheckins.size();
    }

    @Override
    public Object getItem(int position) {
        return listCheckins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row id is the check-in id, so click handlers receive it as the id argument.
        return listCheckins.get(position).getCheckinId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once. A recycled row brings its
        // holder back from the tag, which avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_activities_transport, null);
            holder = new ViewHolder();

            holder.tvTrainNumber = (TextView) convertView.findViewById(R.id.tvTrainNumber);
            holder.tvDateArrive = (TextView) convertView.findViewById(R.id.tvDateArrive);
            holder.tvDateDepart = (TextView) convertView.findViewById(R.id.tvDateDepart);
            holder.tvTicketStatus = (TextView) convertView.findViewById(R.id.tvTicketStatus);
            holder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvTimeAgo);
            holder.tvTimeArrive = (TextView) convertView.findViewById(R.id.tvTimeArrive);
            holder.tvTimeDepart = (TextView) convertView.findViewById(R.id.tvTimeDepart);
            holder.layoutTicketContent = (LinearLayout) convertView.findViewById(R.id.layoutTicketContent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        populate(holder, listCheckins.get(position));

        return convertView;
    }

    private void populate(ViewHolder holder, Checkin checkin) {
        // Line breaks are removed from the number and both station names so the title stays on one
        // line, for example "<number> <from> - <to>" in upper case.
        String trainTitle = checkin.getFullNumber().replaceAll("\n", "") + " " + checkin.getDepartStationPassenger().replaceAll("\n", "") + " - " + checkin.getArriveStationPassenger().replaceAll("\n", "");
        holder.tvTrainNumber.setText(trainTitle.toUpperCase());
        // Check-in times are in seconds and are multiplied by 1000L to get milliseconds.
        holder.tvTimeDepart.setText(formatHour.format(new Date(checkin.getDepartTime() * 1000L)).toUpperCase());
        holder.tvDateDepart.setText(formatDate.format(new Date(checkin.getDepartTime() * 1000L)).toUpperCase());
        holder.tvTimeArrive.setText(formatHour.format(new Date(checkin.getArriveTime() * 1000L)).toUpperCase());
        holder.tvDateArrive.setText(formatDate.format(new Date(checkin.getArriveTime() * 1000L)).toUpperCase());

        TrainTicket trainTicket = checkin.getTrainTicket();
        // Ticket content is shown only when a TrainTicket has been attached to the check-in,
        // otherwise it is hidden. Each branch sets the visibility explicitly so a recycled row
        // does not keep its old state.
        if (trainTicket != null) {
            holder.layoutTicketContent.setVisibility(View.VISIBLE);
            holder.tvTicketStatus.setText(trainTicket.getOrderStatusResId());
        } else {
            holder.layoutTicketContent.setVisibility(View.GONE);
        }

        // Relative to the current time, so a future departure reads as "in ..." and a past one as
        // "... ago".
        holder.tvTimeAgo.setText(DateUtils.getRelativeTimeSpanString(checkin.getDepartTime() * 1000L));
    }

    /**
     * Holds the row's views and is stored in the row tag.
     */
    class ViewHolder {
        TextView tvTrainNumber;
        TextView tvTimeDepart;
        TextView tvDateDepart;
        TextView tvTimeArrive;
        TextView tvDateArrive;
        TextView tvTicketStatus;
        TextView tvTimeAgo;
        LinearLayout layoutTicketContent;
    }
}
