/*
 * Supplies rows for a list of past taxi rides, each showing route, date, time, cost, status and
 * car, plus delete and recreate buttons. getView inflates the row layout only when no recycled
 * view is given and keeps a ViewHolder in the view's tag, so later calls only rebind data. Row
 * taps post a RowClickEvent on the default EventBus, and delete taps go to the
 * OnRideDeleteListener passed to the constructor. Recreate taps rewrite the ride's time, date,
 * owner and phone, store it in TaxiRideHolder and post a RecreateRideEvent. addAll remembers the
 * last non-null collection, so deleteRide can remove a ride from it and refill the list.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.pojo.RecreateRideEvent;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TimeUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;

public class TaxiHistoryListAdapter extends ArrayAdapter<TaxiRide> {

    private Drawable mBlueTriangleDrawable;
    private Drawable mYellowTriangleDrawable;
    private Drawable mRedTriangleDrawable;
    /**
     * Holds the last non-null collection given to addAll and stays null until addAll has been
     * called; deleteRide removes from it and re-adds it.
     */
    private Collection<? extends TaxiRide> rideList;
    private OnRideDeleteListener onRideDeleteListener;
    public interface OnRideDeleteListener {
        void onRideDelete(TaxiRide taxiRide);
    }

    public interface OnRideRefreshListener {
        void onRideRefresh(TaxiRide taxiRide);
    }

    private OnRideRefreshListener onRideRefreshListener;
    private DateTimeFormatter fmt = DateTimeFormat.forPattern("d.MM");

    /**
     * The adapter starts with an empty list, and rows appear only after addAll.
     */
    public TaxiHistoryListAdapter(Context context, OnRideDeleteListener onRideDeleteListener, OnRideRefreshListener onRideRefreshListener) {
        super(context, R.layout.row_my_taxi_history_list, new ArrayList<TaxiRide>());
        this.onRideDeleteListener = onRideDeleteListener;
        this.onRideRefreshListener = onRideRefreshListener;
        // The three triangle drawables are loaded only in this branch; initPokemonFraction uses
        // them as row backgrounds.
        if ("AIESEC".equals("pokemon_go")) {
            Resources resources = context.getResources();
            mBlueTriangleDrawable = resources.getDrawable(R.drawable.blue_triangle_background);
            mRedTriangleDrawable = resources.getDrawable(R.drawable.red_triangle_background);
            mYellowTriangleDrawable = resources.getDrawable(R.drawable.yellow_triangle_background);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TaxiRide taxiRide = getItem(position);
        Context context = getContext();
        final ViewHolder holder;
        // A new listener is made on every bind, so a recycled row's buttons act on the ride now
        // shown rather than the ride the view was first built for.
        final CustomClickListener customClickListener = new CustomClickListener(taxiRide);

        if (convertView == null) {
            LayoutInflater lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.row_my_taxi_history_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row listener is likewise replaced on each call, so it captures the current ride's id
        // and status.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RowClickEvent(taxiRide.getId(), taxiRide.getStatus()));
            }
        });

        // The action row is reset to visible first because a recycled view may have been hidden
        // for an earlier ride with status 1.
        holder.action.setVisibility(View.VISIBLE);
        if (taxiRide.getStatus() == 1) {
            holder.action.setVisibility(View.GONE);
        }

        holder.btnDelete.setOnClickListener(customClickListener);
        holder.btnRefresh.setOnClickListener(customClickListener);

        holder.placeFrom.setText(taxiRide.getAddressStringFrom());
        holder.placeTo.setText(taxiRide.getAddressStringTo());

        // Stored seconds are scaled to milliseconds: 1,500,000,000 s becomes 1,500,000,000,000 ms.
        // If an IllegalFieldValueException is thrown, it is only logged, and date and time keep
        // whatever text the row had before.
        try {
            // ride time is stored in seconds
            Date fullDate = new Date(taxiRide.getTime() * DateUtils.SECOND_IN_MILLIS);
            DateFormat ddMmm = DateFormatUtil.getDdMmmDateFormat();
            DateFormat hhMm = DateFormatUtil.getHhMmDateFormat();

            holder.date.setText(ddMmm.format(fullDate));
            holder.time.setText(hhMm.format(fullDate));

        } catch (IllegalFieldValueException e) {
            L.e(e.toString());
        }
        holder.cost.setText(taxiRide.getCost());

        RideStatusUtil.setRideStatus(holder.carStatus, taxiRide, context);

        holder.carNameIdentifier.setText(taxiRide.getCarIdentifier());

        if ("AIESEC".equals("pokemon_go")) {
            initPokemonFraction(taxiRide, holder);
        }

        return convertView;
    }

    @Override
    public void addAll(Collection<? extends TaxiRide> collection) {
        if (collection != null) {
            rideList = collection;
            super.addAll(collection);
        }
    }

    /**
     * The team string must match "blue", "yellow" or "red" exactly. Null or any other value leaves
     * the row's background and timeLinearLayout as they were.
     */
    private void initPokemonFraction(TaxiRide taxiRide, ViewHolder holder) {
        if (taxiRide.getPokemonTeam() != null) {
            switch (taxiRide.getPokemonTeam()) {
                case "blue":
                    holder.layoutTimeTaxi.setBackgroundDrawable(mBlueTriangleDrawable);
                    removeRideCost(holder);
                    break;
                case "yellow":
                    holder.layoutTimeTaxi.setBackgroundDrawable(mYellowTriangleDrawable);
                    removeRideCost(holder);
                    break;
                case "red":
                    holder.layoutTimeTaxi.setBackgroundDrawable(mRedTriangleDrawable);
                    removeRideCost(holder);
                    break;
            }
        }
    }

    /**
     * GONE hides timeLinearLayout and also frees its space in the layout.
     */
    private void removeRideCost(ViewHolder holder) {
        holder.timeLinearLayout.setVisibility(View.GONE);
    }

    /**
     * The holder is an inner class so its constructor can call the adapter's getContext(). The
     * fonts are applied once per inflated row, not on every rebind.
     */
    protected class ViewHolder {
        @Bind(R.id.ride_action_row) LinearLayout action;
        @Bind(R.id.delete_taxi_btn) TextView btnDelete;
        @Bind(R.id.recreate_taxi_btn) TextView btnRefresh;
        @Bind(R.id.place_from) TextView placeFrom;
        @Bind(R.id.place_to) TextView placeTo;
        @Bind(R.id.time) TextView time;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.cost) TextView cost;
        @Bind(R.id.car_status) TextView carStatus;
        @Bind(R.id.car_name_identifier) TextView carNameIdentifier;
        @Bind(R.id.layout_time_taxi) LinearLayout layoutTimeTaxi;
        @Bind(R.id.timeLinearLayout) LinearLayout timeLinearLayout;

        public ViewHolder(View convertView) {
            // Fills the @Bind fields through the generated binder, so each view is found once per
            // inflated row.
            ButterKnife.bind(this, convertView);
            Fonts.setFontRobotoLight(carNameIdentifier, getContext());
            Fonts.setFontRobotoLight(carStatus, getContext());
            Fonts.setFontRobotoLight(cost, getContext());
            Fonts.setFontRobotoLight(date, getContext());
            Fonts.setFontRobotoLight(time, getContext());
            Fonts.setFontRobotoLight(placeTo, getContext());
            Fonts.setFontRobotoLight(placeFrom, getContext());

        }

    }

    /**
     * Removes the ride from the remembered collection, empties the adapter, then refills it
     * through this class's addAll, which stores the same collection again. With three rides,
     * deleting the middle one leaves two in both rideList and the adapter.
     */
    public void deleteRide(TaxiRide ride) {
        rideList.remove(ride);
        clear();
        addAll(rideList);
    }

    /**
     * One instance is shared by both buttons of a row and chooses the action from the clicked
     * view's id.
     */
    private class CustomClickListener implements View.OnClickListener {

        private TaxiRide taxiRide;

        public CustomClickListener(TaxiRide taxiRide){this.taxiRide = taxiRide;}

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.layout.row_my_taxi_history_list: //row
                    EventBus.getDefault().post(new RowClickEvent(taxiRide.getId(), taxiRide.getStatus()));
                    break;
                case R.id.delete_taxi_btn:
                    onRideDeleteListener.onRideDelete(taxiRide);
                    break;
                // Recreating changes the shown ride object in place: its time string, time, date,
                // owner id and phone come from the current clock and profile. TaxiRideHolder is
                // set before the event is posted, so the ride is already stored when the event
                // goes out.
                case R.id.recreate_taxi_btn:
                    String time = TimeUtil.localTimeInUtc();
                    taxiRide.setTimeOfRide(time);
                    taxiRide.setTime(TimeUtil.setCurrentTime());
                    String data = TimeUtil.getDate();
                    taxiRide.setDateOfRide(data);

                    taxiRide.setOwnerOnRide(ProfileUtil.getProfile().getId());
                    taxiRide.setPhoneNumber(ProfileUtil.getProfile().getPhone());
                    TaxiRideHolder.setTaxiRide(taxiRide);
                    EventBus.getDefault().post(new RecreateRideEvent());
                    break;
            }
        }
    }
}
