/*
 * Shows the details of one car-trip offer: driver, route, times, seats, price and message, plus
 * the people who asked to join. The owner can confirm a pending request or reject a confirmed one.
 * The offer and an offline flag come from the arguments and are read in initView. initPeoples then
 * rebuilds the two people lists from each request's status. A confirm or reject call sends a
 * network request, and on success it updates that request's status and reruns initPeoples so the
 * row moves or disappears. When offline, the rows still show but their action buttons are
 * disabled.
 */
package org.brirelia.transport.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.transport.api.TripOfferRequestConfirmSONRequest;
import org.brirelia.transport.api.TripOfferRequestRejectSONRequest;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.transport.api.entities.TripOfferRequest;
import org.brirelia.utils.EWLoader;

public class TripOfferDetailsFragment extends BaseDBFragment {

    private static final String ARG_TRIP_OFFER = "trip_offer";
    private static final String ARG_IS_OFFLINE = "is_offline";

    private TripOffer tripOffer;
    private boolean isOffline;
    private SimpleDateFormat formatHour;
    private SimpleDateFormat formatDate;

    /**
     * The offer and offline flag go in the arguments, so a fragment the system recreates has them.
     */
    public static TripOfferDetailsFragment newInstance(TripOffer tripOffer, boolean isOffline) {
        TripOfferDetailsFragment fragment = new TripOfferDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRIP_OFFER, tripOffer);
        args.putBoolean(ARG_IS_OFFLINE, isOffline);
        fragment.setArguments(args);
        return fragment;
    }

    public TripOfferDetailsFragment() {
        // The formatters use the default locale and time zone, giving for example "14:05" and "03
        // Mar".
        formatHour = new SimpleDateFormat("HH:mm");
        formatDate = new SimpleDateFormat("dd MMM");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_trip_offer_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("TripOfferDetailsFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Trip Offer Details Fragment").build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Arguments are assumed to be present, as newInstance always sets them. The offer and its
        // owner must be non-null, since both are dereferenced below.
        tripOffer = (TripOffer) getArguments().getSerializable(ARG_TRIP_OFFER);
        isOffline = getArguments().getBoolean(ARG_IS_OFFLINE);
        TextView tvName = (TextView) getView().findViewById(R.id.tvName);
        TextView tvPosition = (TextView) getView().findViewById(R.id.tvPosition);
        TextView tvAvailableSeats = (TextView) getView().findViewById(R.id.tvAvailableSeats);
        TextView tvDepartStation = (TextView) getView().findViewById(R.id.tvDepartStation);
        TextView tvDepartHour = (TextView) getView().findViewById(R.id.tvDepartHour);
        TextView tvDepartDate = (TextView) getView().findViewById(R.id.tvDepartDate);
        TextView tvArriveStation = (TextView) getView().findViewById(R.id.tvArriveStation);
        TextView tvArriveHour = (TextView) getView().findViewById(R.id.tvArriveHour);
        TextView tvArriveDate = (TextView) getView().findViewById(R.id.tvArriveDate);
        TextView tvCarModel = (TextView) getView().findViewById(R.id.tvCarModel);
        TextView tvPrice = (TextView) getView().findViewById(R.id.tvPrice);
        TextView tvMessage = (TextView) getView().findViewById(R.id.tvMessage);

        People owner = tripOffer.getOwner();
        tvName.setText(owner.getFirstName() + " " + owner.getLastName());
        tvPosition.setText(owner.getPosition());
        if (tripOffer.getSeats() != null) {
            // Seats and price are nullable, and a null value leaves the layout's default text in
            // place.
            tvAvailableSeats.setText(String.valueOf(tripOffer.getSeats()));
        }

        tvDepartStation.setText(tripOffer.getCityFrom());
        tvArriveStation.setText(tripOffer.getCityTo());

        // Start and end dates are stored in seconds and multiplied by 1000 for Date. For example,
        // 1,500,000,000 s becomes 1,500,000,000,000 ms.
        tvDepartDate.setText(formatDate.format(new Date(tripOffer.getStartDate() * 1000L)));
        tvDepartHour.setText(formatHour.format(new Date(tripOffer.getStartDate() * 1000L)));
        tvArriveDate.setText(formatDate.format(new Date(tripOffer.getEndDate() * 1000L)));
        tvArriveHour.setText(formatHour.format(new Date(tripOffer.getEndDate() * 1000L)));

        tvCarModel.setText(tripOffer.getCarModel());

        if (tripOffer.getPricePerSeat() != null) {
            tvPrice.setText(String.valueOf(tripOffer.getPricePerSeat()));
        }

        tvMessage.setText(tripOffer.getMessage());

        initPeoples();
    }

    /**
     * Both containers are cleared first because this also runs after each confirm or reject, and
     * it would otherwise append duplicate rows.
     */
    private void initPeoples() {
        ((ViewGroup) getView().findViewById(R.id.layoutConfirmed)).removeAllViews();
        ((ViewGroup) getView().findViewById(R.id.layoutRequests)).removeAllViews();
        int countConfirmed = 0;
        int countRequests = 0;
        List<TripOfferRequest> tripOfferRequests = tripOffer.getRequestList();
        // A null request list is treated as empty, which hides both people sections.
        int size = tripOfferRequests != null ? tripOfferRequests.size() : 0;

        for (int i = 0; i < size; i++) {
            final TripOfferRequest request = tripOfferRequests.get(i);
            // status 0: pending request, status 1: confirmed
            if (request.getStatus() == 0) {
                // Each row gets its own inflated item_people view. Requests with any status other
                // than 0 or 1 get no row at all.
                initRequestsUsers(request, getPeoplesLayout());
                countRequests++;
            } else if (request.getStatus() == 1) {
                initConfirmedUsers(request, getPeoplesLayout());
                countConfirmed++;
            }
        }

        // The confirmed header, container and separator are toggled as a group. With 2 pending and
        // 0 confirmed, only the requests section shows.
        if (countConfirmed == 0) {
            getView().findViewById(R.id.layoutConfirmed).setVisibility(View.GONE);
            getView().findViewById(R.id.tvConfirmed).setVisibility(View.GONE);
            getView().findViewById(R.id.separatorUsers).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.layoutConfirmed).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvConfirmed).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.separatorUsers).setVisibility(View.VISIBLE);
        }

        if (countRequests == 0) {
            getView().findViewById(R.id.layoutRequests).setVisibility(View.GONE);
            getView().findViewById(R.id.tvRequests).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.layoutRequests).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvRequests).setVisibility(View.VISIBLE);
        }

        // The message separator is hidden when there are no people at all. When there are people,
        // an empty message hides both the separator and the message, and that path requires
        // getMessage() to be non-null.
        if (countConfirmed == 0 && countRequests == 0) {
            getView().findViewById(R.id.separatorMessage).setVisibility(View.GONE);
        } else if (tripOffer.getMessage().length() == 0) {
            getView().findViewById(R.id.separatorMessage).setVisibility(View.GONE);
            getView().findViewById(R.id.tvMessage).setVisibility(View.GONE);
        }
    }

    /**
     * Confirmed rows reuse the row's action button as a white Reject button. The row is added
     * before its enabled state is set from the offline flag.
     */
    private void initConfirmedUsers(final TripOfferRequest request, View rootView) {
        initPeoplesLayout(request, rootView);

        TextView tv = (TextView) rootView.findViewById(R.id.btnSendRequest);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectUser(request);
            }

        });
        tv.setBackgroundResource(R.drawable.white_button);
        tv.setText(R.string.reject);
        tv.setTextColor(Color.BLACK);
        ((ViewGroup) getView().findViewById(R.id.layoutConfirmed)).addView(rootView);
        tv.setEnabled(!isOffline);
    }

    private void rejectUser(final TripOfferRequest tripOfferRequest) {

        TripOfferRequestRejectSONRequest request = new TripOfferRequestRejectSONRequest(tripOfferRequest.getRequest_id(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The status is set before the view check, so the in-memory request is
                        // updated even when the view is already gone. On error,
                        // VolleyErrorListener handles it and the status stays as it was.
                        tripOfferRequest.setStatus(TripOfferRequest.STATUS.NOT_CONCIDERED.ordinal());
                        if (getView() == null) {
                            return;
                        }
                        initPeoples();
                    }
                }, new VolleyErrorListener());
        // requestQueue is inherited and is not set in this class.
        requestQueue.add(request);
    }

    /**
     * Pending rows keep the button text from the layout and get a blue background. Clicking it
     * sends a confirm call for this request.
     */
    private void initRequestsUsers(final TripOfferRequest request, View rootView) {
        initPeoplesLayout(request, rootView);

        View btnRequest = rootView.findViewById(R.id.btnSendRequest);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUser(request);
            }
        });
        btnRequest.setBackgroundResource(R.drawable.blue_button);
        ((ViewGroup) getView().findViewById(R.id.layoutRequests)).addView(rootView);
        btnRequest.setEnabled(!isOffline);
    }

    private void confirmUser(final TripOfferRequest tripOfferRequest) {
        TripOfferRequestConfirmSONRequest request = new TripOfferRequestConfirmSONRequest(tripOfferRequest.getRequest_id(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the request is marked CONFIRMED, so the rebuild moves it into
                        // the confirmed list with a Reject button.
                        tripOfferRequest.setStatus(TripOfferRequest.STATUS.CONFIRMED.ordinal());
                        if (getView() == null) {
                            return;
                        }
                        initPeoples();
                    }
                }, new VolleyErrorListener());
        requestQueue.add(request);
    }

    private void initPeoplesLayout(TripOfferRequest request, View rootView) {
        People people = request.getUser();

        ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.ivAvatar);
        EWLoader.load(getActivity(), people.getAvatarUrl(), ivAvatar);

        TextView tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvName.setText(people.getFirstName() + " " + people.getLastName());

        TextView tvPosition = (TextView) rootView.findViewById(R.id.tvPosition);
        tvPosition.setText(people.getPosition());

        TextView tvSeats = (TextView) rootView.findViewById(R.id.tvSeats);
        // The seat count is followed by the lower-cased "seats" string, for example "2 seats".
        tvSeats.setText(request.getSeats() + " " + getString(R.string.seats).toLowerCase());
    }

    private View getPeoplesLayout() {
        // Inflating with a null parent means the row's own root layout params are not applied
        // until it is added to a container.
        return getActivity().getLayoutInflater().inflate(R.layout.item_people, null);
    }
}
