/*
 * Binds each Passenger of a TaxiRide to a rating row that shows an avatar, name, pickup address
 * and plus/minus counts. When the adapter's status is nonzero, it also shows thumbs-up and
 * thumbs-down buttons for passengers other than the current profile. getView recycles rows through
 * ViewHolder and resets their visibility and icons. It then wires click listeners that queue a
 * RideRatingRequest on the shared Volley queue. The passenger's isRating flag decides whether the
 * buttons are shown and whether a click does anything. RatingSuccessListener is given the ride,
 * DAO and helper passed to the constructor.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.api.RatingErrorListener;
import org.brirelia.taxi.api.RatingSuccessListener;
import org.brirelia.taxi.api.RideRatingRequest;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * Adapter using for list of passengers.
 *
 * @see android.widget.ArrayAdapter
 */
public class PassengersListAdapter extends ArrayAdapter<Passenger> {

    private int NOT_OWNER = 0;
    /**
     * Copied from taxiRide once at construction and sent as the ride id with every rating request.
     */
    private long rideId;
    /**
     * Obtained once per adapter, so all rows queue their requests on the same Volley queue.
     */
    private RequestQueue queue;
    private TaxiRide taxiRide;
    private Context context;
    private Dao<TaxiRide, Long> dao;
    /**
     * Zero makes every row show counts only; any other value lets rows of other passengers offer
     * rating buttons.
     */
    private short status;
    private DatabaseHelper helper;
    /**
     * The four icons are loaded once here, so each bind only swaps drawables instead of reading
     * resources per row.
     */
    private Drawable mIcGoodUnPress;
    private Drawable mIcBadPress;
    private Drawable mIcGoodPress;
    private Drawable mIcBadUnPress;

    public PassengersListAdapter(Context context, TaxiRide taxiRide, short status, DatabaseHelper helper, Dao<TaxiRide, Long> dao) {
        // The adapter starts with an empty list, so no rows appear until items are added through
        // ArrayAdapter.
        super(context, R.layout.row_taxi_rating_list, new ArrayList<Passenger>());
        this.context = context;
        this.status = status;
        // taxiRide must not be null, since its id is read immediately.
        this.rideId = taxiRide.getId();
        this.taxiRide = taxiRide;
        this.dao = dao;
        this.helper = helper;
        queue = RequestQueueUtil.getQueue(context);
        // Loading Drawable
        Resources resources = context.getResources();
        mIcGoodUnPress = resources.getDrawable(R.drawable.ic_good_unpres);
        mIcBadPress = resources.getDrawable(R.drawable.ic_bad_pres);
        mIcGoodPress = resources.getDrawable(R.drawable.ic_good_pres);
        mIcBadUnPress = resources.getDrawable(R.drawable.ic_bad_unpres);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Passenger passenger = getItem(position);
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.row_taxi_rating_list, parent, false);

            holder.crown = (ImageView) convertView.findViewById(R.id.crown);
            holder.avatar = (ImageView) convertView.findViewById(R.id.passenger_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.passenger_name);
            holder.addressFrom = (TextView) convertView.findViewById(R.id.passenger_address);
            holder.goodBtn = (ImageView) convertView.findViewById(R.id.good_btn);
            holder.badBtn = (ImageView) convertView.findViewById(R.id.bad_btn);
            holder.badCount = (TextView) convertView.findViewById(R.id.bad_count);
            holder.goodCount = (TextView) convertView.findViewById(R.id.good_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The crown is reset first because a recycled row may still carry the crown of a previous
        // owner's row.
        holder.crown.setVisibility(View.GONE);
        if (passenger.getPassengerId().equals(taxiRide.getOwnerOnRide())) {
            holder.crown.setVisibility(View.VISIBLE);
        }
        // The listener is created again on every bind, so a recycled avatar opens the profile of
        // the passenger now shown.
        downloadImage(holder.avatar, passenger.getAvatarIcon());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(passenger);
            }
        });

        Fonts.setFontRobotoLight(holder.name, getContext());
        holder.name.setText(String.format("%s %s", passenger.getFirstName(), passenger.getLastName()));

        Fonts.setFontRobotoLight(holder.addressFrom, getContext());
        // The ride owner's address comes from the ride's start address rather than from the
        // passenger record.
        if (passenger.getPassengerId().equals(taxiRide.getOwnerOnRide())) {
            holder.addressFrom.setText(taxiRide.getAddressStringFrom());
        } else {
            holder.addressFrom.setText(passenger.getFromAddress());
        }
        // With status 0, every branch below is skipped and the row shows counts only.
        if (status != 0) {
            // Check likes and dislikes
            // If current user is you
            if (passenger.getPassengerId().equals(ProfileUtil.getProfile().getId())) {
                // The current user's own row never gets rating buttons.
                setLikedUserView(passenger, holder);
            } else if (!passenger.getPassengerId().equals(ProfileUtil.getProfile().getId())) {
                // A single error listener per bind is shared by both buttons of this row.
                final RatingErrorListener ratingErrorListener = new RatingErrorListener(passenger);
                // passenger isn't you
                if (!passenger.isRating()) {
                    // the counts stay shown beside the buttons
                    setLikedUserView(passenger, holder);
                    // Unpressed icons are set explicitly because a recycled row may still show a
                    // pressed icon from another passenger.
                    holder.goodBtn.setImageDrawable(mIcGoodUnPress);
                    holder.badBtn.setImageDrawable(mIcBadUnPress);
                    holder.goodBtn.setVisibility(View.VISIBLE);
                    holder.badBtn.setVisibility(View.VISIBLE);
                } else {
                    // An already rated passenger keeps the buttons hidden and shows only the
                    // counts.
                    setLikedUserView(passenger, holder);
                }
                final ViewHolder viewHolder = holder;
                // Listeners are attached on every bind, even when the buttons are hidden, and they
                // act only while isRating is false.
                holder.goodBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap sets isRating before queueing, so later taps on either
                        // button send nothing.
                        if (!passenger.isRating()) {
                            RatingSuccessListener ratingSuccessListener =
                                    new RatingSuccessListener(
                                            passenger, taxiRide, dao, helper, RatingSuccessListener.PLUS);
                            // The pressed icons are shown at once, before any server reply
                            // arrives.
                            viewHolder.goodBtn.setImageDrawable(mIcGoodPress);
                            viewHolder.badBtn.setImageDrawable(mIcBadUnPress);
                            passenger.setIsRating(true);
                            RideRatingRequest ratingRequest = new RideRatingRequest(
                                    ratingSuccessListener, ratingErrorListener, rideId, 1, passenger.getPassengerId());
                            queue.add(ratingRequest);
                        }
                    }
                });
                holder.badBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!passenger.isRating()) {
                            RatingSuccessListener ratingSuccessListener =
                                    new RatingSuccessListener(
                                            passenger, taxiRide, dao, helper, RatingSuccessListener.MINUS);
                            viewHolder.goodBtn.setImageDrawable(mIcGoodUnPress);
                            viewHolder.badBtn.setImageDrawable(mIcBadPress);
                            passenger.setIsRating(true);
                            RideRatingRequest ratingRequest = new RideRatingRequest(
                                    ratingSuccessListener, ratingErrorListener, rideId, -1, passenger.getPassengerId());
                            queue.add(ratingRequest);
                        }
                    }
                });
            } else {
                setLikedUserView(passenger, holder);
            }
        } else {
            setLikedUserView(passenger, holder);
        }
        return convertView;
    }

    private void openUserProfile(Passenger passenger) {
        // Opens the profile screen, passing the passenger id under the key "key_profile_id".
        Intent previewMessage = new Intent(getContext(), ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", passenger.getPassengerId());
        getContext().startActivity(previewMessage);
    }

    private void downloadImage(ImageView view, String url) {
        try {
            // Picasso scales the avatar to 250 by 250 and shows the default avatar if loading
            // fails; a NullPointerException raised while building the request is only logged.
            Picasso.with(getContext())
                    .load(Uri.parse(url))
                    .resize(250, 250)
                    .error(R.drawable.default_avatar)
                    .into(view);
        } catch (NullPointerException e) {
            Log.e(PassengersListAdapter.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Shows the plus and minus counts and hides both rating buttons; a row that can still be
     * rated shows the buttons again afterwards.
     */
    private void setLikedUserView(Passenger passenger, ViewHolder holder) {
        // Both buttons are hidden and both counts are shown with the passenger's current plus and
        // minus totals.
        holder.goodBtn.setVisibility(View.GONE);
        holder.badBtn.setVisibility(View.GONE);
        holder.goodCount.setVisibility(View.VISIBLE);
        holder.goodCount.setText(String.valueOf(passenger.getRankPlus()));
        holder.badCount.setVisibility(View.VISIBLE);
        holder.badCount.setText(String.valueOf(passenger.getRankMinus()));
    }

    /**
     * Caches a row's child views in the row's tag, so they are looked up only when the row is
     * inflated.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView crown;
        TextView name;
        TextView addressFrom;
        TextView goodCount;
        TextView badCount;
        ImageView goodBtn;
        ImageView badBtn;
    }

}
