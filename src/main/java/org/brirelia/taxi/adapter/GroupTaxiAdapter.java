/*
 * Shows taxi rides in a list, one card per ride, with time, date, addresses, cost, the owner's
 * avatar, up to three seat buttons and a collapsible map. getView reuses or inflates a row, fills
 * its ViewHolder and attaches fresh click listeners that capture the current ride. initMap starts
 * the map asynchronously and hands back a one-element holder that the map toggle reads once the
 * map is ready. Seat taps change passengerCount and three seat flags that live on the adapter and
 * are shared by every row. The join button calls OnJoinToRideClickListener with the row's ride.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.view.NestedMapView;
import org.brirelia.utils.DateFormatUtil;

public class GroupTaxiAdapter extends ArrayAdapter<TaxiRide> {

    /**
     * Starts at 1. Each seat tap adds or removes one.
     */
    private int passengerCount = 1;
    /**
     * The three seat flags are adapter fields, not per-row fields, so a tap in any row sees the
     * state left by taps in other rows.
     */
    private boolean isFirstSeatTaken = false;
    private boolean isSecondSeatTaken = false;
    private boolean isThirdSeatTaken = false;
    /**
     * Handed to every row's map view through setViewParent in initMap.
     */
    private NestedScrollView mScrollView;
    private OnJoinToRideClickListener mOnJoinToRideClickListener;
    /**
     * Triangle backgrounds used by initPokemonFraction. They are loaded in the constructor under
     * the same condition that guards that call in getView.
     */
    private Drawable mBlueTriangleDrawable;
    private Drawable mRedTriangleDrawable;
    private Drawable mYellowTriangleDrawable;

    public GroupTaxiAdapter(Context context, NestedScrollView scrollView) {
        // The adapter starts with an empty list. Rides reach it through ArrayAdapter's own add
        // methods, and getView inflates the row layout itself.
        super(context, R.layout.row_group_taxi_list, new ArrayList<TaxiRide>());
        mScrollView = scrollView;
        // A hosting context that implements the interface is wired up automatically. Otherwise the
        // listener stays null until setOnJoinToRideClickListener is called.
        if (context instanceof OnJoinToRideClickListener) {
            mOnJoinToRideClickListener = (OnJoinToRideClickListener) context;
        }

        if ("AIESEC".equals("pokemon_go")) {
            Resources res = context.getResources();
            mBlueTriangleDrawable = res.getDrawable(R.drawable.blue_triangle_background);
            mRedTriangleDrawable = res.getDrawable(R.drawable.red_triangle_background);
            mYellowTriangleDrawable = res.getDrawable(R.drawable.yellow_triangle_background);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TaxiRide taxiRide = getItem(position);
        ViewHolder holder;

        // Standard holder reuse: a new row stores its holder in the view tag, and a recycled row
        // reads it back. Every field below must therefore be reset on each bind, not only on
        // inflate.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_group_taxi_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind so they capture this position's ride, not the ride
        // a recycled row showed before.
        holder.taxiRideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (taxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                }
            }
        });

        // Each bind starts with the map collapsed. The collapse button opens it only after the map
        // is ready.
        holder.mapCard.setVisibility(View.GONE);
        // Keeps the first five characters of the ride time. A string shorter than five characters
        // throws StringIndexOutOfBoundsException.
        holder.time.setText(taxiRide.getTimeOfRide().substring(0, 5));
        // The ride time is in seconds and the formatter takes milliseconds. The L suffix keeps the
        // product a long: 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond int range.
        holder.date.setText(DateFormatUtil.getDdMmmDateFormat().format(taxiRide.getTime() * 1000L));
        holder.placeFrom.setText(taxiRide.getAddressStringFrom());
        holder.placeTo.setText(taxiRide.getAddressStringTo());
        holder.cost.setText(taxiRide.getCost());

        // The array is empty until onMapReady fills it, so code that reads it must check for null.
        final GoogleMap[] mGoogleMap = initMap(taxiRide, holder);

        // The owner's avatar comes from the passenger entry whose id equals the owner id. If no
        // entry matches, the image view keeps whatever it last showed.
        if (taxiRide.getPassengers() != null) {
            for (Passenger passenger : taxiRide.getPassengers()) {
                if (passenger.getPassengerId().equals(taxiRide.getOwnerOnRide())) {
                    downloadAvatar(holder.groupOwner, passenger.getAvatarIcon());
                }
            }
        }

        holder.firstPassenger.setOnClickListener(getFirstClickListener(holder.firstPassenger, holder.btnJoinOrBlaBlaCar, getContext()));
        holder.secondPassenger.setOnClickListener(getSecondClickListener(holder.secondPassenger, holder.btnJoinOrBlaBlaCar, getContext()));
        holder.thirdPassenger.setOnClickListener(getThirdClickListener(holder.thirdPassenger, holder.btnJoinOrBlaBlaCar, getContext()));
        holder.groupOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(taxiRide);
            }
        });
        // The map toggle shares the array from initMap, so it sees the map once the async callback
        // has stored it.
        holder.collapseMapBtn.setOnClickListener(getMapClickListener(holder, getContext(), mGoogleMap));
        holder.btnJoinOrBlaBlaCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a join tap does nothing.
                if (mOnJoinToRideClickListener != null) {
                    mOnJoinToRideClickListener.joinToRideClickListener(taxiRide);
                }
            }
        });
        // A missing passenger list counts as no passengers here.
        initFreePlace(taxiRide, holder);

        if ("AIESEC".equals("pokemon_go")) {
            initPokemonFraction(taxiRide, holder);
        }

        return convertView;
    }

    /**
     * Each of the three team strings sets a matching triangle background and hides the cost. A
     * null or any other string leaves the row unchanged.
     */
    private void initPokemonFraction(TaxiRide taxiRide, ViewHolder holder) {
        if (taxiRide.getPokemonTeam() != null) {
            switch (taxiRide.getPokemonTeam()) {
                case "yellow":
                    holder.layoutTimeCallTaxi.setBackgroundDrawable(mYellowTriangleDrawable);
                    removeRideCost(holder);
                    break;
                case "red":
                    holder.layoutTimeCallTaxi.setBackgroundDrawable(mRedTriangleDrawable);
                    removeRideCost(holder);
                    break;
                case "blue":
                    holder.layoutTimeCallTaxi.setBackgroundDrawable(mBlueTriangleDrawable);
                    removeRideCost(holder);
                    break;
            }
        }
    }

    private void removeRideCost(ViewHolder holder) {
        holder.rideCostContainer.setVisibility(View.GONE);
    }

    /**
     * Replaces any listener taken from the constructor's context.
     */
    public void setOnJoinToRideClickListener(OnJoinToRideClickListener onJoinToRideClickListener) {
        mOnJoinToRideClickListener = onJoinToRideClickListener;
    }

    private GoogleMap[] initMap(final TaxiRide taxiRide, final ViewHolder holder) {
        // The view is given its lifecycle calls here, at bind time, because no activity callbacks
        // reach a map inside a list row. onCreate with null starts it without saved state.
        holder.map.setViewParent(mScrollView);
        holder.map.onCreate(null);
        holder.map.onResume();

        // A one-element array lets the anonymous callback store the map in a slot the caller and
        // the toggle listener can both read, since captured locals cannot be reassigned.
        final GoogleMap[] mGoogleMap = {null};
        holder.map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap[0] = googleMap;
                // Drawing waits for the map to finish loading. The ride captured here is the one
                // for this bind, so a recycled row redraws with its new ride.
                mGoogleMap[0].setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        onMapDraw(mGoogleMap[0], taxiRide);
                    }
                });
            }
        });
        return mGoogleMap;
    }

    /**
     * Free places are the seat count minus the current passengers. For example, 3 seats with 1
     * passenger leaves 2, so only the third seat button is hidden. Other values hide nothing. All
     * seats are shown first, so a recycled row does not keep seats that an earlier bind hid.
     */
    private void initFreePlace(TaxiRide taxiRide, ViewHolder holder) {
        holder.firstPassenger.setVisibility(View.VISIBLE);
        holder.secondPassenger.setVisibility(View.VISIBLE);
        holder.thirdPassenger.setVisibility(View.VISIBLE);
        final int freePlaces = taxiRide.getPassengerCount() - (taxiRide.getPassengers() == null ? 0 : taxiRide.getPassengers().size());
        switch (freePlaces) {
            case 0:
                holder.firstPassenger.setVisibility(View.GONE);
                holder.secondPassenger.setVisibility(View.GONE);
                holder.thirdPassenger.setVisibility(View.GONE);
                break;
            case 1:
                holder.secondPassenger.setVisibility(View.GONE);
                holder.thirdPassenger.setVisibility(View.GONE);
                break;
            case 2:
                holder.thirdPassenger.setVisibility(View.GONE);
                break;
        }
    }

    private void openProfile(TaxiRide taxiRide) {
        Intent previewMessage = new Intent(getContext(), ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", taxiRide.getOwnerOnRide());
        getContext().startActivity(previewMessage);
    }

    protected class ViewHolder {
        @Bind(R.id.taxiRideCard)
        protected CardView taxiRideCard;
        @Bind(R.id.mapCard)
        protected CardView mapCard;
        @Bind(R.id.time)
        protected TextView time;
        @Bind(R.id.date)
        protected TextView date;
        @Bind(R.id.place_from)
        protected TextView placeFrom;
        @Bind(R.id.place_to)
        protected TextView placeTo;
        @Bind(R.id.cost)
        protected TextView cost;
        @Bind(R.id.mapview)
        protected NestedMapView map;
        @Bind(R.id.groupOwner)
        protected ImageView groupOwner;
        @Bind(R.id.join_group_btn)
        protected Button btnJoinOrBlaBlaCar;
        @Bind(R.id.companionGroup1)
        protected ImageView firstPassenger;
        @Bind(R.id.companionGroup2)
        protected ImageView secondPassenger;
        @Bind(R.id.companionGroup3)
        protected ImageView thirdPassenger;
        @Bind(R.id.collapse_group_map_btn)
        protected ImageButton collapseMapBtn;
        @Bind(R.id.layout_time_call_taxi)
        protected LinearLayout layoutTimeCallTaxi;
        @Bind(R.id.rideCostContainer)
        protected LinearLayout rideCostContainer;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            Fonts.setFontRobotoLight(placeFrom, getContext());
            Fonts.setFontRobotoLight(placeTo, getContext());
            Fonts.setFontRobotoLight(cost, getContext());
        }
    }

    /**
     * Picasso shows default_avatar when the load fails. A NullPointerException thrown while
     * building the request, such as from a null url, is caught and the same default is set
     * directly.
     */
    private void downloadAvatar(ImageView image, String url) {
        try {
            Picasso.with(getContext())
                    .load(Uri.parse(url))
                    .error(R.drawable.default_avatar)
                    .into(image);
        } catch (NullPointerException npe) {
            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_avatar));
        }
    }

    /**
     * Applies status to the button. Each branch makes the same call, so the seat flags do not
     * change the outcome.
     */
    private void setJoinButtonVisibility(Button button, int status) {
        if (status == (View.GONE)) {
            if (!isFirstSeatTaken && !isSecondSeatTaken && !isThirdSeatTaken) {
                button.setVisibility(status);
            } else {
                button.setVisibility(status);
            }
        } else {
            button.setVisibility(status);
        }
    }

    /**
     * Runs from onMapLoaded. It clears the map first because a recycled row's map still holds the
     * previous ride's markers and line.
     */
    private void onMapDraw(GoogleMap googleMap, TaxiRide taxiRide) {

        googleMap.clear();
        final LatLng positionFrom = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
        final LatLng positionTo = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());

        googleMap.addMarker(new MarkerOptions().position(positionFrom).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_a)));
        googleMap.addMarker(new MarkerOptions().position(positionTo).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_b)));

        // Bounds built from just the start and end points. The camera fits both with the padding
        // below.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(positionFrom);
        builder.include(positionTo);
        final LatLngBounds bounds = builder.build();

        final int padding = 100; // offset from edges of the map in pixels
        // newLatLngBounds without a size throws IllegalStateException when the map has not been
        // laid out yet, for example while its card is gone. The fallback centres on the start
        // point at zoom 12.
        try {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (IllegalStateException ise) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(positionFrom, 12f));
        }

        // A 3-pixel red line drawn geodesic, so it follows the great-circle path between the two
        // points rather than a straight screen line.
        final PolylineOptions polylineOptions = new PolylineOptions().width(3).color(Color.RED).geodesic(true);
        polylineOptions.add(positionFrom);
        polylineOptions.add(positionTo);
        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Toggles the first seat. The first tap loads the current user's avatar, so passengerCount
     * goes from 1 to 2, the flag is set and the join button is shown. The next tap restores the
     * plus icon, so the count goes back to 1, the flag is cleared and the button is hidden.
     */
    private View.OnClickListener getFirstClickListener(final ImageView firstPassenger, final Button btnJoinOrBlaBlaCar, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFirstSeatTaken) {
                    downloadAvatar(firstPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    passengerCount++;
                    isFirstSeatTaken = true;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.VISIBLE);
                } else {
                    firstPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    passengerCount--;
                    isFirstSeatTaken = false;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.GONE);
                }
            }
        };
    }

    /**
     * Same toggle as the first seat, applied to the second seat and isSecondSeatTaken.
     */
    private View.OnClickListener getSecondClickListener(final ImageView secondPassenger, final Button btnJoinOrBlaBlaCar, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSecondSeatTaken) {
                    downloadAvatar(secondPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    passengerCount++;
                    isSecondSeatTaken = true;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.VISIBLE);
                } else {
                    secondPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    passengerCount--;
                    isSecondSeatTaken = false;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.GONE);
                }
            }
        };
    }

    /**
     * Same toggle as the first seat, applied to the third seat and isThirdSeatTaken.
     */
    private View.OnClickListener getThirdClickListener(final ImageView thirdPassenger, final Button btnJoinOrBlaBlaCar, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isThirdSeatTaken) {
                    downloadAvatar(thirdPassenger, ProfileUtil.getProfile().getAvatarUrl());
                    passengerCount++;
                    isThirdSeatTaken = true;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.VISIBLE);
                } else {
                    thirdPassenger.setImageDrawable(context.getResources().getDrawable(R.drawable.join_plus));
                    passengerCount--;
                    isThirdSeatTaken = false;
                    setJoinButtonVisibility(btnJoinOrBlaBlaCar, View.GONE);
                }
            }
        };
    }

    /**
     * An open map is closed and its arrow points down. A closed map opens with the arrow pointing
     * up only when mGoogleMap[0] is set, so taps before onMapReady do nothing.
     */
    private View.OnClickListener getMapClickListener(final ViewHolder holder, final Context context, final GoogleMap[] mGoogleMap) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.mapCard.getVisibility() == View.VISIBLE) {
                    holder.mapCard.setVisibility(View.GONE);
                    holder.collapseMapBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));
                } else if (mGoogleMap[0] != null) {
                    holder.mapCard.setVisibility(View.VISIBLE);
                    holder.collapseMapBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));
                }
            }
        };
    }

    /**
     * Receives the ride of the row whose join button was tapped.
     */
    public interface OnJoinToRideClickListener {
        void joinToRideClickListener(TaxiRide taxiRide);
    }
}
