/*
 * Fills a list of taxi services, one row per service, showing its name, minimum cost,
 * per-kilometre town cost, a logo and, when known, a ride price taken from a CalculateRideHolder.
 * Row buttons open the service's Android URL, show a call dialog with its phone numbers, or post
 * an order or cancel event on the default EventBus for other code to handle. One TaxiRide is
 * shared by all rows, and the public setters write into it. setIsRideCreated turns the order
 * button into a cancel button for rows bound later. setCalculateRideHolder redraws the list so
 * that ride prices appear.
 */
package org.brirelia.taxi.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.dialog.CallTaxiDialog;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.pojo.CancelRideEvent;
import org.brirelia.taxi.pojo.OrderTaxiOnlineEvent;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.utility.CalculateRideHolder;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.OnlineUtil;

public class TaxiServicesListAdapter extends ArrayAdapter<TaxiService> {

    /**
     * Stays null until setCalculateRideHolder is called; while it is null, every row hides its
     * ride cost.
     */
    private CalculateRideHolder mRideHolder;
    /**
     * setDefaultPassengerCount accepts null here, but the setters and the cancel path call it
     * directly, so they need a ride.
     */
    private TaxiRide mTaxiRide;
    /**
     * Used only to show the call dialog.
     */
    private FragmentManager mFragmentManager;
    private Resources mResources;
    /**
     * While true, rows read Cancel on the order button, and a click cancels the ride instead of
     * ordering.
     */
    private boolean mIsRideCreate = false;
    private ProgressDialog mProgress;

    /**
     * Starts with an empty list, so rows appear only once services are added through
     * ArrayAdapter's own methods.
     */
    public TaxiServicesListAdapter(Context context, FragmentManager fragmentManager, TaxiRide taxiRide) {
        super(context, R.layout.row_taxi_service_list, new ArrayList<>());
        mFragmentManager = fragmentManager;
        mTaxiRide = taxiRide;
        setDefaultPassengerCount();
        mResources = getContext().getResources();
        initProgress(context);
    }

    /**
     * Reuses the holder kept in a recycled row's tag, or else inflates a new row and creates a
     * holder for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaxiService taxiService = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_taxi_service_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Must run on every call, because a recycled row's listener still points at the service it
        // last showed.
        holder.mOnClick.setTaxiService(taxiService);

        // Service id 1 uses the bundled logo; any other id loads its cover URL through Picasso
        // into the same ImageView.
        if (taxiService.getId() == 1) {
            holder.taxiLogo.setImageDrawable(mResources.getDrawable(R.drawable.optimal_logo));
        } else {
            Picasso.with(getContext()).load(Uri.parse(taxiService.getCover())).into(holder.taxiLogo);
        }

        if (mIsRideCreate) {
            // Only the ride's owner, matched by user id, gets the cancel background. Others see a
            // gray button that still reads Cancel, and onClick ignores their clicks by the same
            // test.
            if (mTaxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                holder.orderOnlineBtn.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_cancel_taxi_btn));
            } else {
                holder.orderOnlineBtn.setBackgroundColor(mResources.getColor(R.color.gray));
            }
            holder.orderOnlineBtn.setText(mResources.getString(R.string.cancel));
        }
        holder.serviceName.setText(String.valueOf(taxiService.getTaxiServiceName()));
        holder.serviceMinCost.setText(String.valueOf(taxiService.getMinCost()));
        holder.serviceKmCost.setText(String.valueOf(taxiService.getCostKmInTown()));
        // Runs on every bind, so a reused row both shows and hides the ride cost correctly for its
        // new service.
        initTaxiRidePrice(taxiService, holder);
        return convertView;
    }

    /**
     * Opens the service's Android URL with an ACTION_VIEW intent started from the adapter's
     * context.
     */
    private void openUrl(TaxiService taxiService) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(taxiService.getAndroidUrl()));
        getContext().startActivity(browserIntent);
    }

    private void initCallDialog(TaxiService taxiService) {
        DialogFragment callDialog = new CallTaxiDialog();
        Bundle arg = new Bundle();
        // putStringArrayList needs an ArrayList, so the phone number array is copied into one.
        arg.putStringArrayList("TAXI NUMBER KEY", new ArrayList<>(Arrays.asList(taxiService.getTaxiServicePhoneNumber())));
        arg.putString("MA CITY KEY", taxiService.getCity());
        callDialog.setArguments(arg);
        callDialog.show(mFragmentManager, CallTaxiDialog.FRAGMENT_TAG);
    }

    private void initTaxiRidePrice(TaxiService taxiService, ViewHolder holder) {
        // A set holder shows the price only for services with a single price. A null price or a
        // price list hides the cost. Without a holder the cost is hidden.
        if (mRideHolder != null) {
            // Prices are looked up by service id.
            PriceOfRide priceOfRide = mRideHolder.getPriceOfRide(taxiService.getId());
            // Only a single price is shown; a price list hides the view
            if (priceOfRide != null && priceOfRide.getPrices() == null) {
                holder.serviceRideCost.setText(String.valueOf(priceOfRide.getPrice()));
                holder.serviceRideCost.setVisibility(View.VISIBLE);
            } else {
                holder.serviceRideCost.setVisibility(View.GONE);
            }
        } else {
            holder.serviceRideCost.setVisibility(View.GONE);
        }
    }

    /**
     * For example, a ride with group flag 1 gets 3 passengers; any other flag leaves the count
     * unchanged.
     */
    private void setDefaultPassengerCount() {
        if (mTaxiRide != null && mTaxiRide.getIsGroupRide() == 1) {
            mTaxiRide.setPassengerCount(3);
        }
    }

    /**
     * Only posts an OrderTaxiOnlineEvent carrying the service; the order itself is placed by
     * whatever handles the event.
     */
    private void makeOrder(TaxiService taxiService) {
        OrderTaxiOnlineEvent event = new OrderTaxiOnlineEvent();
        event.setTaxiService(taxiService);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the cancel event first, with the id as text (id 42 becomes "42"), then a status of 0,
     * both on the default bus.
     */
    private void cancelRide(long id) {
        CancelRideEvent event = new CancelRideEvent();
        event.setRideId(String.valueOf(id));
        EventBus.getDefault().post(event);

        TaxiRideStatus rideStatus = new TaxiRideStatus();
        rideStatus.setStatus((short) 0);
        EventBus.getDefault().post(rideStatus);
    }

    /**
     * This setter and the two below write straight into the shared ride and do not redraw the
     * list.
     */
    public void setTaxiRideCost(String cost) {
        mTaxiRide.setCost(cost);
    }

    /**
     * notifyDataSetChanged makes visible rows rerun initTaxiRidePrice with the new holder; passing
     * null hides every ride cost.
     */
    public void setCalculateRideHolder(CalculateRideHolder rideHolder) {
        this.mRideHolder = rideHolder;
        notifyDataSetChanged();
    }

    public void setCoordinates(Coordinates coordinates) {
        mTaxiRide.setCoordinates(coordinates);
    }

    public void setPhoneNumber(String phoneNumber) {
        mTaxiRide.setPhoneNumber(phoneNumber);
    }

    /**
     * Does not redraw; rows pick up the change when next bound, while clicks read the flag at the
     * moment of the click.
     */
    public void setIsRideCreated(boolean isRideCreate) {
        this.mIsRideCreate = isRideCreate;
    }

    private void initProgress(Context context) {
        mProgress = new ProgressDialog(context);
        mProgress.setMessage(getContext().getResources().getString(R.string.order_taxi));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(true);
    }

    /**
     * Inner rather than static, so the holder and its listener can use the adapter's context,
     * fields and private methods.
     */
    protected class ViewHolder {
        @Bind(R.id.service_google_play) ImageView googlePlay;
        @Bind(R.id.taxi_service_logo) ImageView taxiLogo;
        @Bind(R.id.call_service_btn) Button callBtn;
        @Bind(R.id.order_online_service) Button orderOnlineBtn;
        @Bind(R.id.taxi_service_name) TextView serviceName;
        @Bind(R.id.taxi_service_min_cost) TextView serviceMinCost;
        @Bind(R.id.taxi_service_km_cost) TextView serviceKmCost;
        @Bind(R.id.taxi_service_ride_cost) TextView serviceRideCost;
        @Bind(R.id.min) TextView min;
        @Bind(R.id.uah_town) TextView uah_town;
        @Bind(R.id.uah_km) TextView uah_km;
        /**
         * One listener per row, shared by its three buttons; it tells them apart by view id.
         */
        public OnClick mOnClick;

        /**
         * ButterKnife.bind must come first, because the listeners and fonts below use the bound
         * fields.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            mOnClick = new OnClick();
            orderOnlineBtn.setOnClickListener(mOnClick);
            googlePlay.setOnClickListener(mOnClick);
            callBtn.setOnClickListener(mOnClick);

            Fonts.setFontRobotoLight(min, getContext());
            Fonts.setFontRobotoLight(uah_town, getContext());
            Fonts.setFontRobotoLight(uah_km, getContext());
            Fonts.setFontRobotoThin(serviceName, getContext());
        }

        private class OnClick implements View.OnClickListener {
            private TaxiService mTaxiService;

            /**
             * Reset by getView on every bind.
             */
            public void setTaxiService(TaxiService taxiService) {
                mTaxiService = taxiService;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.service_google_play:
                        openUrl(mTaxiService);
                        break;
                    case R.id.call_service_btn:
                        initCallDialog(mTaxiService);
                        break;
                    case R.id.order_online_service:
                        // A click on the order button while offline does nothing.
                        if (OnlineUtil.isOnline(getContext())) {
                            // Once a ride exists, only its owner can cancel it; before that, any
                            // click places an order.
                            if (mIsRideCreate) {
                                if (mTaxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                                    cancelRide(mTaxiRide.getId());
                                }
                            } else {
                                makeOrder(mTaxiService);
                            }
                        }
                        break;
                }
            }
        }
    }
}
