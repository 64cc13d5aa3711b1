/*
 * Binds a list of feed entries to list rows, each showing the author's avatar, name, address,
 * action title with a type icon, and the action's start time. getView reuses a recycled row or
 * inflates a new one whose tag carries a view holder. populate then fills the avatar for every
 * entry, and the text fields for events, hotels, planes and trains. Rows are appended through
 * addItems, while getLastItemDate and getItemId give the hosting list its paging cursor and action
 * ids. Avatar taps go through UserClickListener to a single listener that may be set after
 * construction.
 */
package org.brirelia.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.CircleTransformation;
import org.brirelia.feed.entities.Feed;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;

public class FeedsAdapter extends BaseAdapter {

    /**
     * Shared by all adapter instances; the pattern ends with a space, so every formatted date
     * carries a trailing blank.
     */
    private static final SimpleDateFormat datesFormat = new SimpleDateFormat("dd MMM HH:mm ", UserPreferences.getLocale());

    /**
     * Passed both to the circle transformation and to Picasso's resize, which takes pixels.
     */
    private static final int USER_LOGO_SIZE = 90;

    private LayoutInflater inflater;
    /**
     * Holds the caller's list object itself, not a copy, so addItems appends to that same list.
     */
    private List<Feed> feeds;
    private Context context;
    private OnClickUserProfileListener clickUserProfileListener;

    public FeedsAdapter(Context context, List<Feed> checkinsList) {
        this.inflater = LayoutInflater.from(context);
        this.feeds = checkinsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    /**
     * Appends after the current last row and asks the list to redraw; an empty argument adds
     * nothing but still triggers the redraw.
     */
    public void addItems(List<Feed> feeds) {
        this.feeds.addAll(feeds);
        notifyDataSetChanged();
    }

    public void setClickUserProfileListener(OnClickUserProfileListener clickUserProfileListener) {
        this.clickUserProfileListener = clickUserProfileListener;
    }

    /**
     * Used as the paging cursor, and the caller divides the result by 1000, so the fallback for an
     * empty list is the current time in milliseconds.
     */
    public long getLastItemDate() {
        int size = getCount();
        return size > 0 ? feeds.get(size - 1).getDate() : System.currentTimeMillis();
    }

    public Feed.ActionType getItemType(int position) {
        return getItem(position).getType();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    /**
     * Returns the action's id, not the row position; the list hands it back on item clicks, where
     * it serves as the event or hotel id.
     */
    @Override
    public long getItemId(int position) {
        return feeds.get(position).getAction().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feed item = feeds.get(position);
        // The holder read from the tag is whatever inflateActionsView stored, so recycled and new
        // rows both carry an ActionsViewHolder.
        convertView = inflateView(convertView, parent, item.getType());
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        populate(holder, item);
        return convertView;
    }

    private View inflateView(View convertView, ViewGroup parent, Feed.ActionType type) {
        // Only a missing view is inflated; a recycled view is returned as is, which holds because
        // all rows share one layout.
        if (convertView == null) {
            // every action type currently uses the actions layout
            switch (type) {
                default:
                    convertView = inflateActionsView(parent);
            }
        }
        return convertView;
    }

    private View inflateFeedView(ViewGroup parent) {
        View convertView;
        convertView = inflater.inflate(R.layout.feed_list_item, parent, false);
        FeedViewHolder holder = new FeedViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    private View inflateActionsView(ViewGroup parent) {
        View convertView;
        convertView = inflater.inflate(R.layout.feed_activity_list_item, parent, false);
        ActionsViewHolder holder = new ActionsViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * The avatar is filled for every type, but only the four listed types touch the text fields;
     * any other type keeps whatever text the recycled row showed before.
     */
    private void populate(BaseViewHolder holder, Feed feed) {
        populateUserLogo(holder, feed);
        switch (feed.getType()) {
            case EVENT:
                // The casts succeed because inflateView only ever creates an ActionsViewHolder.
                populateEvent((ActionsViewHolder) holder, feed);
                break;
            case HOTEL:
                populateHotel((ActionsViewHolder) holder, feed);
                break;
            case PLANE:
                populatePlane((ActionsViewHolder) holder, feed);
                break;
            case TRAIN:
                populateTransport((ActionsViewHolder) holder, feed);
                break;
            default:
                break;
        }
    }

    private void populatePlane(ActionsViewHolder holder, Feed feed) {
        // A missing profile yields an empty name, so a recycled row does not keep the previous
        // entry's name.
        holder.textViewUserName.setText(feed.getProfile() != null ? feed.getProfile().getName() : "");
        setUserCity(holder, feed.getAction().getAddress());
        holder.infoUser.setText(feed.getAction().getTitle());

        Drawable icon = context.getResources().getDrawable(R.drawable.ic_blue_plane_icon);
        holder.infoUser.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // The start time is in seconds and Date takes milliseconds, so 90 becomes 90000; the L
        // suffix makes the product a long.
        String date = datesFormat.format(new Date(feed.getAction().getDateStart() * 1000L));
        holder.date.setText(date);
    }

    /**
     * A row without a profile gets no click listener. The listener is replaced on every bind so a
     * recycled row opens the right user.
     */
    private void populateUserLogo(BaseViewHolder holder, Feed feed) {
        holder.event_user_avatar.setOnClickListener(feed.getProfile() != null ? new UserClickListener(feed.getProfile().getId()) : null);
        // The remote avatar is loaded only when the profile has both a name and an avatar URL;
        // otherwise the default image is shown.
        if (feed.getProfile() != null && !TextUtils.isEmpty(feed.getProfile().getName()) && !TextUtils.isEmpty(feed.getProfile().getAvatarUrl())) {
            Picasso.with(context).load(feed.getProfile().getAvatarUrl()).transform(new CircleTransformation(USER_LOGO_SIZE)).resize(USER_LOGO_SIZE, USER_LOGO_SIZE).placeholder(R.drawable.default_avatar).into(holder.event_user_avatar);
        } else {
            // Cancelling first stops a still-running load for the row's previous entry from later
            // replacing the default image.
            Picasso.with(context).cancelRequest(holder.event_user_avatar);
            holder.event_user_avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
        }
    }

    private void populateTransport(ActionsViewHolder holder, Feed feed) {
        holder.textViewUserName.setText(feed.getProfile() != null ? feed.getProfile().getName() : "");
        setUserCity(holder, feed.getAction().getAddress());
        holder.infoUser.setText(feed.getAction().getTitle());

        // Differs from the other populate methods only in this icon.
        Drawable icon = context.getResources().getDrawable(R.drawable.train_activity);
        holder.infoUser.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        String date = datesFormat.format(new Date(feed.getAction().getDateStart() * 1000L));
        holder.date.setText(date);
    }

    private void populateHotel(ActionsViewHolder holder, Feed feed) {
        holder.textViewUserName.setText(feed.getProfile() != null ? feed.getProfile().getName() : "");
        setUserCity(holder, feed.getAction().getAddress());
        holder.infoUser.setText(feed.getAction().getTitle());

        Drawable icon = context.getResources().getDrawable(R.drawable.hotel_activity);
        holder.infoUser.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        String date = datesFormat.format(new Date(feed.getAction().getDateStart() * 1000L));
        holder.date.setText(date);
    }


    private void populateEvent(ActionsViewHolder holder, Feed feed) {

        holder.textViewUserName.setText(feed.getProfile() != null ? feed.getProfile().getName() : "");
        setUserCity(holder, feed.getAction().getAddress());
        holder.infoUser.setText(feed.getAction().getTitle());

        Drawable icon = context.getResources().getDrawable(R.drawable.ticket_activity);
        holder.infoUser.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        String date = datesFormat.format(new Date(feed.getAction().getDateStart() * 1000L));
        holder.date.setText(date);
    }

    private void setUserCity(ActionsViewHolder holder, String address) {
        // A null or empty address hides the line; the other branch sets VISIBLE again because a
        // recycled row may have been hidden.
        if (TextUtils.isEmpty(address)) {
            holder.cityUser.setVisibility(View.GONE);
        } else {
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_location_blue);
            holder.cityUser.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.cityUser.setVisibility(View.VISIBLE);
            holder.cityUser.setText(address);
        }
    }

    /**
     * Both row layouts must contain the avatar under this same id, so that populateUserLogo works
     * on either holder.
     */
    class BaseViewHolder {

        RoundedImageView event_user_avatar;

        public BaseViewHolder(View convertView) {
            event_user_avatar = (RoundedImageView) convertView.findViewById(R.id.event_user_avatar);
        }
    }

    /**
     * Inner rather than static so the constructor can use the adapter's context when applying
     * fonts.
     */
    final class FeedViewHolder extends BaseViewHolder {

        TextView userName;
        TextView action;

        public FeedViewHolder(View convertView) {
            super(convertView);

            userName = (TextView) convertView.findViewById(R.id.textViewUserName);
            Fonts.setFontRobotoRegular(userName, context);

            action = (TextView) convertView.findViewById(R.id.infoAboutUser);
            Fonts.setFontRobotoLight(action, context);
        }
    }

    final class ActionsViewHolder extends BaseViewHolder {

        TextView textViewUserName;
        TextView cityUser;
        TextView infoUser;
        TextView date;

        public ActionsViewHolder(View convertView) {
            super(convertView);
            textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
            Fonts.setFontRobotoRegular(textViewUserName, context);
            cityUser = (TextView) convertView.findViewById(R.id.cityUser);
            Fonts.setFontRobotoLight(cityUser, context);
            infoUser = (TextView) convertView.findViewById(R.id.infoUser);
            Fonts.setFontRobotoLight(infoUser, context);

            date = (TextView) convertView.findViewById(R.id.date);
            Fonts.setFontRobotoRegular(date, context);
        }
    }

    /**
     * Keeps the profile id captured at bind time, but reads clickUserProfileListener only at click
     * time, so a listener set later still receives taps; with none set, a tap does nothing.
     */
    final class UserClickListener implements View.OnClickListener {

        private String id;

        public UserClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (clickUserProfileListener != null) {
                clickUserProfileListener.onClickUserProfile(id);
            }
        }
    }

    /**
     * Implemented by FeedsFragment, which opens the profile for the given user id.
     */
    public interface OnClickUserProfileListener {
        void onClickUserProfile(String userId);
    }
}
