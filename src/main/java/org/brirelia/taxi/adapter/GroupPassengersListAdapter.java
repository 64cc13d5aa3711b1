/*
 * Rows are bound from mPassengers, which addAll, remove and removeAll change, and every change and
 * every bound row feeds notifyHeight so that the listener can size the list. The executor,
 * handler, map, marker and avatar holders and the location service come in through setters after
 * construction and must all be set before sharing is switched on, or no marker is drawn. Tapping
 * the sharing switch sends a request; on success the passenger's stored flag changes and a
 * repeating redraw task is scheduled or cancelled, kept per passenger id in mLocationTasks.
 * Removing a passenger cancels its task and clears its marker.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.taxi.api.SetShowLocationRequest;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.holders.PassengerAvatarBitmapHolder;
import org.brirelia.taxi.holders.PassengersMapMarkerHolder;
import org.brirelia.taxi.pojo.PhoneCallEvent;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.runnable.ShowLocationOnMapRunnable;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.volley_listeners.SetTrackingLocationErrorResponse;
import org.brirelia.taxi.volley_listeners.SetTrackingLocationSuccessResponse;

/**
 * Passengers of one ride on the ride screen. Every row shows the rider with a call button; the
 * current user's own row instead carries the switch that shares the user's location with the
 * group and, unless the user owns the ride, a button to leave it.
 */
public class GroupPassengersListAdapter extends RecyclerView.Adapter<GroupPassengersListAdapter.PassengerHolder> {

    private static final String TAG = GroupPassengersListAdapter.class.getSimpleName();
    /**
     * Values of the stored sharing flag, compared with Passenger.getShowLocation() and sent to the
     * server as the new state.
     */
    private static final short SHOW = 1;
    private static final short DONT_SHOW = 0;
    /**
     * Seconds between two redraws of a shared position on the map, as in GroupTaxiFragment.
     */
    private static final long SHOW_LOCATION_PERIOD = 15L;

    public interface OnViewActionClickListener {
        /**
         * The user leaves the ride; taxiRideId is the ride id as text.
         */
        void passengerDeleteClick(String taxiRideId, int position, Passenger passenger);

        /**
         * The height the list needs to show every row, in pixels.
         */
        void recycleViewHeight(int height);
    }

    private final Context mContext;
    private final TaxiRide mTaxiRide;
    private final String mProfileId;
    private final List<Passenger> mPassengers = new ArrayList<>();
    /**
     * At most one scheduled redraw per passenger id; startShowLocation adds entries only for ids
     * not yet present, and stopShowLocation removes them.
     */
    private final Map<String, ScheduledFuture<?>> mLocationTasks = new HashMap<>();
    private OnViewActionClickListener mListener;
    private ScheduledExecutorService mShowLocationService;
    private SendUserLocationGeoService mLocationService;
    private Handler mHandler;
    private PassengersMapMarkerHolder mMarkerHolder;
    private GoogleMap mGoogleMap;
    private PassengerAvatarBitmapHolder mAvatarBitmapHolder;
    /**
     * Tallest row measured so far, in pixels; it only grows and is not reset, not even by
     * removeAll.
     */
    private int mRowHeight;
    private int mParentWidth;
    private RecyclerView mRecyclerView;

    public GroupPassengersListAdapter(Context context, TaxiRide taxiRide, String profileId) {
        mContext = context;
        mTaxiRide = taxiRide;
        mProfileId = profileId;
    }

    @Override
    public PassengerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_group_passenger, parent, false);
        // Width of the list when this holder is created, 0 if the list has not been laid out yet;
        // measureRow measures rows at this width.
        mParentWidth = parent.getWidth();
        return new PassengerHolder(view);
    }

    @Override
    public void onBindViewHolder(final PassengerHolder holder, int position) {
        final Passenger passenger = mPassengers.get(position);
        // A passenger without an id is never the current user and never the owner.
        boolean isMe = passenger.getPassengerId() != null && passenger.getPassengerId().equals(mProfileId);
        boolean isOwner = passenger.getPassengerId() != null
                && passenger.getPassengerId().equals(mTaxiRide.getOwnerOnRide());

        loadAvatar(holder.avatar, passenger.getAvatarIcon());
        // valueOf turns a missing name part into an empty string, so a passenger with only a first
        // name shows it followed by a space.
        holder.name.setText(String.format("%s %s", valueOf(passenger.getFirstName()), valueOf(passenger.getLastName())));
        // The owner's pickup is the ride's own start point.
        holder.address.setText(isOwner ? mTaxiRide.getAddressStringFrom() : passenger.getFromAddress());
        holder.crown.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(passenger.getComment())) {
            holder.comment.setVisibility(View.GONE);
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(passenger.getComment());
        }

        // Listeners are set again on every bind because holders are recycled; the other branch
        // clears them, so a reused own row loses its switch and leave actions.
        if (isMe) {
            holder.callBtn.setVisibility(View.GONE);
            holder.locationRow.setVisibility(View.VISIBLE);
            setLocationView(holder, passenger.getShowLocation());
            holder.locationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchShowLocation(holder, passenger);
                }
            });
            // The owner cancels the whole ride from the taxi services panel instead.
            holder.leaveBtn.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            holder.leaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since an earlier removal may have moved
                    // the row; NO_POSITION, while an update is pending, is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        mListener.passengerDeleteClick(String.valueOf(mTaxiRide.getId()), adapterPosition, passenger);
                    }
                }
            });
        } else {
            holder.locationRow.setVisibility(View.GONE);
            holder.leaveBtn.setVisibility(View.GONE);
            holder.locationRow.setOnClickListener(null);
            holder.leaveBtn.setOnClickListener(null);
            // Without a phone number the call button is hidden and its listener cleared.
            if (TextUtils.isEmpty(passenger.getPhoneNumber())) {
                holder.callBtn.setVisibility(View.GONE);
                holder.callBtn.setOnClickListener(null);
            } else {
                holder.callBtn.setVisibility(View.VISIBLE);
                holder.callBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ride screen places the call and asks for the permission first.
                        EventBus.getDefault().post(new PhoneCallEvent(passenger.getPhoneNumber()));
                    }
                });
            }
        }
        // Every bind measures the row again, so a taller row found later raises the reported
        // height.
        measureRow(holder.itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public int getItemCount() {
        return mPassengers.size();
    }

    public void setOnViewActionClickListener(OnViewActionClickListener listener) {
        mListener = listener;
    }

    public void setShowLocationService(ScheduledExecutorService showLocationService) {
        mShowLocationService = showLocationService;
    }

    /**
     * The service that sends the user's own position while it is shared.
     */
    public void setService(SendUserLocationGeoService service) {
        mLocationService = service;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setMarkerHolder(PassengersMapMarkerHolder markerHolder) {
        mMarkerHolder = markerHolder;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
    }

    public void setPassengerAvatarBitmapHolder(PassengerAvatarBitmapHolder avatarBitmapHolder) {
        mAvatarBitmapHolder = avatarBitmapHolder;
    }

    /**
     * Appends to the current rows; a null list changes nothing.
     */
    public void addAll(List<Passenger> passengers) {
        if (passengers != null) {
            mPassengers.addAll(passengers);
            notifyDataSetChanged();
            notifyHeight();
        }
    }

    public void removeAll() {
        mPassengers.clear();
        notifyDataSetChanged();
        notifyHeight();
    }

    public void remove(Passenger passenger) {
        // Found with equals; a passenger not in the list is ignored and nothing is stopped.
        int position = mPassengers.indexOf(passenger);
        if (position >= 0) {
            mPassengers.remove(position);
            notifyItemRemoved(position);
            // Also cancels the passenger's redraw and marker, and stops sending the user's own
            // position when the removed row is the user's.
            stopShowLocation(passenger);
            notifyHeight();
        }
    }

    /**
     * The list sits in a scroll view and gets its height from here: the tallest bound row, measured
     * at the list's width, times the number of rows.
     */
    private void measureRow(View row) {
        // EXACTLY at the list's width makes text wrap as it will on screen; before the list has a
        // width the row is measured at its natural width, which may give a lower height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mParentWidth,
                mParentWidth > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
        // Example: rows measuring 120, 150 and 140 pixels leave mRowHeight at 150, so with three
        // passengers 450 is reported.
        if (row.getMeasuredHeight() > mRowHeight) {
            mRowHeight = row.getMeasuredHeight();
            notifyHeight();
        }
    }

    /**
     * Posted, because rows are measured while the list lays itself out.
     */
    private void notifyHeight() {
        // Nothing is reported before a listener is set or a row has been measured.
        if (mListener == null || mRowHeight <= 0) {
            return;
        }
        // Computed now, so the posted runnable reports the row count at the time of the change.
        final int height = mRowHeight * mPassengers.size();
        Runnable applyHeight = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.recycleViewHeight(height);
                }
                if (mRecyclerView != null) {
                    mRecyclerView.requestLayout();
                }
            }
        };
        // Without a handler the height is applied at once, possibly inside a layout pass.
        if (mHandler != null) {
            mHandler.post(applyHeight);
        } else {
            applyHeight.run();
        }
    }

    /**
     * Turns sharing on or off: the view changes at once, the server is told, and the result
     * listeners keep the local row in step or put the view back.
     */
    private void switchShowLocation(final PassengerHolder holder, final Passenger passenger) {
        // Example: a stored flag of 1 gives a newState of 0; the view switches before the server
        // answers.
        final short newState = passenger.getShowLocation() == SHOW ? DONT_SHOW : SHOW;
        setLocationView(holder, newState);
        // Both listeners are built with the new state before the request is sent, so the error
        // listener knows which view to put back.
        final SetTrackingLocationSuccessResponse saveState =
                new SetTrackingLocationSuccessResponse(passenger.getId(), mContext, newState);
        final SetTrackingLocationErrorResponse restoreView =
                new SetTrackingLocationErrorResponse(holder.locationText, holder.locationIcon, mContext, newState);
        SetShowLocationRequest request = new SetShowLocationRequest(newState, String.valueOf(mTaxiRide.getId()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        saveState.onResponse(response);
                        // The stored flag changes only on success, so after a failure the next tap
                        // asks for the same change again.
                        passenger.setShowLocation(newState);
                        if (newState == SHOW) {
                            startShowLocation(passenger);
                        } else {
                            stopShowLocation(passenger);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "show location : " + error);
                        restoreView.onErrorResponse(error);
                    }
                });
        RequestQueueUtil.addRequest(mContext, request);
    }

    private void startShowLocation(Passenger passenger) {
        // Sending the user's own position starts whenever the service is set, even if no marker
        // can be drawn.
        if (mLocationService != null) {
            mLocationService.startLocationUpdates(mTaxiRide.getId());
        }
        // The marker is drawn only once the map and its helpers are handed over.
        if (mShowLocationService != null && !mShowLocationService.isShutdown() && mGoogleMap != null
                && mHandler != null && mMarkerHolder != null && mAvatarBitmapHolder != null
                && !mLocationTasks.containsKey(passenger.getPassengerId())) {
            // Reached only with a running executor and every map helper set, and only when this
            // passenger has no task yet, so a repeated success does not schedule a second one.
            ShowLocationOnMapRunnable runnable = new ShowLocationOnMapRunnable(mHandler, mGoogleMap, passenger,
                    mMarkerHolder, mAvatarBitmapHolder, mContext);
            // With an initial delay of 0 the first redraw runs at once and then every 15 seconds;
            // the future is kept so that stopShowLocation can cancel it.
            mLocationTasks.put(passenger.getPassengerId(),
                    mShowLocationService.scheduleAtFixedRate(runnable, 0, SHOW_LOCATION_PERIOD, TimeUnit.SECONDS));
        }
    }

    private void stopShowLocation(Passenger passenger) {
        // Own position updates are stopped only for the current user's row.
        if (passenger.getPassengerId() != null && passenger.getPassengerId().equals(mProfileId)
                && mLocationService != null) {
            mLocationService.stopLocationUpdates(mTaxiRide.getId());
        }
        ScheduledFuture<?> task = mLocationTasks.remove(passenger.getPassengerId());
        if (task != null) {
            // Passing false does not interrupt a redraw that is already running.
            task.cancel(false);
        }
        if (mMarkerHolder != null) {
            Marker marker = mMarkerHolder.getMarker(passenger.getPassengerId());
            if (marker != null) {
                marker.remove();
            }
        }
    }

    private void setLocationView(PassengerHolder holder, short state) {
        if (state == SHOW) {
            holder.locationIcon.setImageResource(R.drawable.ic_taxi_location_on);
            holder.locationText.setText(R.string.taxi_gps_on);
        } else {
            holder.locationIcon.setImageResource(R.drawable.ic_taxi_location_off);
            holder.locationText.setText(R.string.taxi_gps_off);
        }
    }

    private void loadAvatar(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            // Cancelling any pending load stops an avatar requested earlier for this recycled view
            // from landing over the default image.
            Picasso.with(mContext).cancelRequest(view);
            view.setImageResource(R.drawable.default_avatar);
        } else {
            // Scaled to 250 by 250 pixels; a failed load shows the default avatar.
            Picasso.with(mContext)
                    .load(Uri.parse(url))
                    .resize(250, 250)
                    .error(R.drawable.default_avatar)
                    .into(view);
        }
    }

    /**
     * Null becomes an empty string; any other text is returned as it is.
     */
    private static String valueOf(String text) {
        return text != null ? text : "";
    }

    /**
     * An inner class, so that the constructor can reach mContext to set the fonts.
     */
    public class PassengerHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final View crown;
        final TextView name;
        final TextView address;
        final TextView comment;
        final Button callBtn;
        final Button leaveBtn;
        final View locationRow;
        final ImageView locationIcon;
        final TextView locationText;

        public PassengerHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.passenger_avatar);
            crown = itemView.findViewById(R.id.crown);
            name = (TextView) itemView.findViewById(R.id.passenger_name);
            address = (TextView) itemView.findViewById(R.id.passenger_address);
            comment = (TextView) itemView.findViewById(R.id.passenger_comment);
            callBtn = (Button) itemView.findViewById(R.id.call_passenger_btn);
            leaveBtn = (Button) itemView.findViewById(R.id.leave_ride_btn);
            locationRow = itemView.findViewById(R.id.location_row);
            locationIcon = (ImageView) itemView.findViewById(R.id.location_icon);
            locationText = (TextView) itemView.findViewById(R.id.location_text);
            Fonts.setFontRobotoLight(name, mContext);
            Fonts.setFontRobotoLight(address, mContext);
            Fonts.setFontRobotoLight(comment, mContext);
            Fonts.setFontRobotoLight(locationText, mContext);
        }
    }
}
