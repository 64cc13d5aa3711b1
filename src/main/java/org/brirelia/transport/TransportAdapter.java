/*
 * Shows one row per Transport trip: train number and route, departure and arrival times at the
 * passenger's chosen stations, travel time, a strip of fellow passengers' thumbnails and a
 * check-in toggle. populate fills the recycled row's ViewHolder, rebuilds the thumbnail strip from
 * the trip's people list, sets the check box from the current user's entry in that list, and
 * installs a click handler that calls CheckinService to check in or out. The station names are
 * fixed for the whole adapter, while each trip supplies its own times and people.
 */
package org.brirelia.transport;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.transport.fragments.PeoplesInTrainFragment;
import org.brirelia.utils.EWLoader;

public class TransportAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Transport> transportList;
    /**
     * SimpleDateFormat is not thread-safe, so these instances shared by all rows must only be used
     * from the thread that binds rows; both use the default locale and time zone.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
    private CheckinService checkinService;
    /**
     * Stations the passenger picked; shown on every row instead of the trip's own stations and
     * passed along on check-in.
     */
    private String departStationPassenger;
    private String arriveStationPassenger;
    private Context context;

    public TransportAdapter(Context context, List<Transport> transportList, DatabaseHelper databaseHelper,
                            String departStationPassenger, String arriveStationPassenger) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.transportList = transportList;
        checkinService = new CheckinService(context, databaseHelper, this);
        this.departStationPassenger = departStationPassenger;
        this.arriveStationPassenger = arriveStationPassenger;
    }

    @Override
    public int getCount() {
        return transportList.size();
    }

    @Override
    public Object getItem(int i) {
        return transportList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_train, null);
            holder = new ViewHolder();
            holder.trainName = (TextView) view.findViewById(R.id.tvTrainName);
            holder.departPlace = (TextView) view.findViewById(R.id.tvDepartStation);
            holder.departHour = (TextView) view.findViewById(R.id.tvDepartHour);
            holder.departDate = (TextView) view.findViewById(R.id.tvDepartDate);
            holder.arrivePlace = (TextView) view.findViewById(R.id.tvArriveStation);
            holder.arriveHour = (TextView) view.findViewById(R.id.tvArriveHour);
            holder.arriveDate = (TextView) view.findViewById(R.id.tvArriveDate);
            holder.timeToRoad = (TextView) view.findViewById(R.id.tvTimeToRoad);
            holder.layoutPeoples = (LinearLayout) view.findViewById(R.id.layoutPeoples);
            holder.actionCheckin = (LinearLayout) view.findViewById(R.id.actionCheckin);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        populate(holder, transportList.get(position));
        return view;
    }

    private void populate(ViewHolder holder, final Transport transport) {
        holder.trainName.setText(transport.getFullNumber() + " " + transport.getCityFrom().toUpperCase() + " - " + transport.getCityTo()
                .toUpperCase());
        holder.departPlace.setText(departStationPassenger);
        // Trip times are epoch seconds; the long literal keeps the product in long arithmetic,
        // e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms for Date.
        Date date = new Date(transport.getDepartTime() * 1000L);
        holder.departHour.setText(formatHour.format(date));
        holder.departDate.setText(formatDate.format(date));
        holder.arrivePlace.setText(arriveStationPassenger);
        Date dateArrive = new Date(transport.getArriveTime() * 1000L);
        holder.arriveHour.setText(formatHour.format(dateArrive));
        holder.arriveDate.setText(formatDate.format(dateArrive));
        holder.timeToRoad.setText(transport.getTimeToroad());

        // A null people list counts as empty: no thumbnails and an unchecked box.
        int countPeoples = 0;
        if (transport.getListPeople() != null) {
            countPeoples = transport.getListPeople().size();
        }

        // Recycled rows still hold the previous trip's thumbnails and click handler, so both are
        // cleared first; with no people the strip stays without a listener.
        holder.layoutPeoples.removeAllViews();
        holder.layoutPeoples.setOnClickListener(null);
        for (int i = 0; i < countPeoples; i++) {
            final People people = transport.getListPeople().get(i);
            // People without an avatar URL get the generic person icon on a white background
            // instead of a remote image.
            View peopleView = inflater.inflate(R.layout.item_people_image, null);
            ImageView ivPeopleThumb = (ImageView) peopleView.findViewById(R.id.ivPeopleThumb);
            if (people.getAvatarUrl() != null && !people.getAvatarUrl().isEmpty()) {
                EWLoader.load(holder.layoutPeoples.getContext(), people.getAvatarUrl(), ivPeopleThumb);
            } else {
                ivPeopleThumb.setImageResource(R.drawable.ic_social_person);
                ivPeopleThumb.setBackgroundColor(Color.WHITE);
            }

            // The same listener is set on every pass, so the strip ends with one handler that
            // opens the passengers fragment with the trip's full list; the context must be a
            // BaseFragmentActivity or the cast fails.
            final int peopleCount = countPeoples;
            holder.layoutPeoples.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (peopleCount > 0) {
                        ((BaseFragmentActivity) context).addFragment(PeoplesInTrainFragment.newInstance(transport.getListPeople()), true);
                    }
                }
            });

            holder.layoutPeoples.addView(peopleView);
        }

        CheckBox cbCheckin = (CheckBox)holder.actionCheckin.findViewById(R.id.cbCheckin);
        int checkinId = 0;
        // The box is checked only when the current user is in the people list with a non-zero
        // check-in id; otherwise checkinId stays 0 and that is handed to initCheckin.
        if(countPeoples == 0) {
            cbCheckin.setChecked(false);
        } else {
            checkinId = getMyCheckinId(transport);
            if(checkinId == 0) {
                cbCheckin.setChecked(false);
            } else {
                cbCheckin.setChecked(true);
            }
        }
        initCheckin(transport, checkinId, holder.actionCheckin);
    }

    /**
     * A click flips the box first and then acts on its new state: checked calls checkin with the
     * passenger's stations, unchecked calls checkout with the id captured when the row was bound.
     * The listener is replaced on each bind, so it refers to the row's current trip.
     */
    private void initCheckin(final Transport transport, final int checkinId, final LinearLayout actionCheckin) {
        actionCheckin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cbcheckin = ((CheckBox) v.findViewById(R.id.cbCheckin));
                        cbcheckin.setChecked(!cbcheckin.isChecked());
                        if(cbcheckin.isChecked()) checkinService.checkin(transport, departStationPassenger, arriveStationPassenger);
                        else checkinService.checkout(transport, checkinId);
                    }
                }

        );
    }

    /**
     * Returns the check-in id of the first person whose user id equals the stored user id, or 0 if
     * none matches; each scanned person needs a non-null user id and the matching one a non-null
     * check-in.
     */
    private int getMyCheckinId(Transport transport) {
        int countPeoples = 0;
        int checkinId = 0;
        if (transport.getListPeople() != null) {
            countPeoples = transport.getListPeople().size();
        }
        for(int i = 0; i < countPeoples; i++) {
            People people = transport.getListPeople().get(i);
            if(people.getUserId().equals(UserPreferences.getUserId())) {
                checkinId = people.getCheckin().getCheckinId();
                break;
            }
        }
        return checkinId;
    }

    class ViewHolder {
        TextView trainName;
        TextView departPlace;
        TextView departHour;
        TextView departDate;
        TextView arrivePlace;
        TextView arriveHour;
        TextView arriveDate;
        TextView timeToRoad;
        LinearLayout layoutPeoples;
        LinearLayout actionCheckin;
    }
}
