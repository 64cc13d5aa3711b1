/*
 * Binds rows of an event cursor into a RecyclerView list. The constructor registers an observer on
 * the cursor, so a change or invalidation flips a validity flag and redraws the whole list.
 * onBindViewHolder moves the shared cursor to each row's position before the Holder copies columns
 * into its views, loads a poster and attaches one click handler. Optional columns are looked up by
 * name, and a missing column (index -1) falls back to hidden views or grey zero text. Row clicks
 * report the event id to an OnRowClickListener, and the row's buttons send a push message through
 * a Volley request, start an external scanner app or open a statistics page.
 */
package org.brirelia.activities.event.search.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.api.SendPushRequest;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;

public class EventsCursorAdapter extends RecyclerView.Adapter<EventsCursorAdapter.Holder> {

    /**
     * Formatters for the bold time part and the plain date part of each row's date text; both come
     * from DateFormatUtil and are reused on every bind.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private Cursor mCursor;
    /**
     * True while the cursor is non-null and not invalidated; when false, getItemCount reports 0
     * and onBindViewHolder throws.
     */
    private boolean mDataValid;
    /**
     * Column index of event_id, resolved once in the constructor, or -1 when the adapter is built
     * with a null cursor; getItemId reads through it.
     */
    private int mEventId;
    /**
     * Kept as a field so the same observer instance is the one registered on the cursor.
     */
    private DataSetObserver mDataSetObserver;
    /**
     * Held weakly so the adapter does not keep the Context alive; the action methods read get()
     * and skip their work when it returns null.
     */
    private WeakReference<Context> mContextWeakReference;
    private OnRowClickListener mOnRowClickListener;
    /**
     * Poster size in pixels, read from resources once and used as both width and height when
     * loading logos.
     */
    private float mEventListPlaceholderDimension;

    /**
     * Package name of the external scanner app; launchScanner starts it if installed, otherwise
     * opens its store listing page.
     */
    private static final String SCAN_EVENT = "com.evetnscan";


    /**
     * The cursor may be null; then the adapter reports no items and no observer is registered.
     */
    public EventsCursorAdapter(final Context context, final Cursor cursor, OnRowClickListener onRowClickListener) {

        mContextWeakReference = new WeakReference<Context>(context);
        timeFormat = DateFormatUtil.getHhMmDateFormat();
        dateFormat = DateFormatUtil.getDdMmmDateFormat();
        mEventListPlaceholderDimension = context.getResources().getDimension(R.dimen.event_list_placeholder);
        mCursor = cursor;
        mDataValid = cursor != null;
        mEventId = mDataValid ? mCursor.getColumnIndex("event_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
        mOnRowClickListener = onRowClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        final View v = LayoutInflater.from(mContextWeakReference.get()).inflate(R.layout.events_list_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // getItemCount already returns 0 in this state, so a bind while invalid means the list was
        // not refreshed after invalidation.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        // The Holder methods read columns from the cursor's current row, so the cursor must be
        // moved before populate and paintLogo run.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        holder.populate(mCursor);
        holder.paintLogo(holder, mCursor);
        // The click handler keeps the shared cursor, not a snapshot, so it moves the cursor back to
        // the stored position when the click happens.
        holder.onClicks(mCursor, position);
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Moves the shared cursor as a side effect. It returns 0 when the cursor is invalid or the
        // position is out of range: for example, position 5 on a 3-row cursor gives 0.
        return mDataValid && mCursor != null && mCursor.moveToPosition(position) ? mCursor.getLong(mEventId) : 0;
    }

    /**
     * Scans rows in cursor order and returns the position of the first row whose when value is not
     * in the past. That row is the first upcoming event only if the cursor is sorted by time. It
     * returns 0 on an empty cursor or when every event is past, and it leaves the cursor on the
     * found row or past the end.
     */
    public int getTimePosition() {
        int result = 0;
        final Cursor cursor = mCursor;
        if (!cursor.moveToFirst()) {
            return result;
        }
        do {
            final long date = cursor.getLong(cursor.getColumnIndex("when"));
            // The when column holds seconds, so multiplying by 1000 turns it into milliseconds for
            // the clock comparison; for example, 5 becomes 5000.
            if (date * 1000L >= System.currentTimeMillis()) {
                result = cursor.getPosition();
                break;
            }
        } while (cursor.moveToNext());

        return result;
    }

    /**
     * Does nothing when the Context has been collected. Otherwise it launches the scanner package
     * if PackageManager finds it, or opens a web page for that package id.
     */
    private void launchScanner() {
        if (mContextWeakReference.get() != null) {
            PackageManager pm = mContextWeakReference.get().getPackageManager();
            final boolean isPackageInstalled = isPackageInstalled(SCAN_EVENT, pm);
            if (isPackageInstalled) {
                Intent i = pm.getLaunchIntentForPackage(SCAN_EVENT);
                mContextWeakReference.get().startActivity(i);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SCAN_EVENT));
                mContextWeakReference.get().startActivity(browserIntent);
            }
        }
    }

    /**
     * Asks PackageManager for the package's info and treats NameNotFoundException as not
     * installed; the returned info itself is not used.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Called by the cursor when its data changes or it is invalidated. Each callback updates
     * mDataValid before notifyDataSetChanged, so the following getItemCount and bind calls see the
     * new state.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views, looked up once in the constructor, and fills them from the cursor's
     * current row on each bind.
     */
    protected class Holder extends RecyclerView.ViewHolder {

        ImageView icon;
        View emptyView;
        TextView titleIcon;
        ImageView ticket;
        ImageView checkedIn;
        TextView category;
        TextView title;
        TextView date;
        TextView address;
        TextView members;
        TextView friends;
        TextView fromMyCity;
        LinearLayout eventItem;
        LinearLayout usersLayout;
        LinearLayout ownerContainer;
        Button sendPushBtn;
        Button eventScannerBtn;
        Button statisticBtn;

        public Holder(View view) {
            super(view);
            eventItem = (LinearLayout) view.findViewById(R.id.event_item);
            icon = (ImageView) view.findViewById(R.id.icon);
            emptyView = view.findViewById(R.id.emptyViewLayout);
            titleIcon = (TextView) view.findViewById(R.id.titleIcon);
            ticket = (ImageView) view.findViewById(R.id.ticket);
            checkedIn = (ImageView) view.findViewById(R.id.checkedin);
            category = (TextView) view.findViewById(R.id.category);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            address = (TextView) view.findViewById(R.id.address);
            members = (TextView) view.findViewById(R.id.members);
            friends = (TextView) view.findViewById(R.id.friends);
            fromMyCity = (TextView) view.findViewById(R.id.from_my_city_count);
            usersLayout = (LinearLayout) view.findViewById(R.id.users);
            ownerContainer = (LinearLayout) view.findViewById(R.id.owner_container);
            sendPushBtn = (Button) view.findViewById(R.id.send_push_btn);
            eventScannerBtn = (Button) view.findViewById(R.id.event_scanner_btn);
            statisticBtn = (Button) view.findViewById(R.id.statistic_btn);
        }

        /**
         * Reads whatever row the cursor is on, so the caller must move it first. The name, when,
         * city, total_people and friends_count columns are read directly. The remaining columns
         * are read only after their index is checked.
         */
        public void populate(Cursor cursor) {
            if (mContextWeakReference.get() != null) {
                Log.d(EventsCursorAdapter.class.getCanonicalName(), " " + Arrays.toString(cursor.getColumnNames()));
                final Resources res = mContextWeakReference.get().getResources();
                // Reset on every bind because rows are recycled, and initIsOwnerStyle may have
                // coloured this view for an earlier owner event.
                eventItem.setBackgroundColor(res.getColor(R.color.white));
                // Clearing the bitmap keeps a recycled row from showing the previous event's
                // poster while the new one loads.
                icon.setImageBitmap(null);

                title.setText(cursor.getString(cursor.getColumnIndex("name")));
                Log.d(" title : ", cursor.getString(cursor.getColumnIndex("name")));
                titleIcon.setText(cursor.getString(cursor.getColumnIndex("name")));
                Log.d(" titleIcon : ", cursor.getString(cursor.getColumnIndex("name")));
                initCategoryName(cursor);
                final long time = cursor.getLong(cursor.getColumnIndex("when"));
                final Spannable spanDate = makeSpannableDate(time);
                Log.d(" spanDate : ", String.valueOf(time));
                date.setText(spanDate);
                address.setText(cursor.getString(cursor.getColumnIndex("city")));
                Log.d(" address : ", cursor.getString(cursor.getColumnIndex("city")));
                members.setText(cursor.getString(cursor.getColumnIndex("total_people")));
                Log.d(" members : ", cursor.getString(cursor.getColumnIndex("total_people")));
                friends.setText(cursor.getString(cursor.getColumnIndex("friends_count")));
                Log.d(" friends : ", cursor.getString(cursor.getColumnIndex("friends_count")));
                // from_city_count is optional; when it is missing, paintFromMyCityTv below writes
                // 0 instead.
                final int fromCityCountIndex = cursor.getColumnIndex("from_city_count");
                if (fromCityCountIndex != -1) {
                    fromMyCity.setText(cursor.getString(fromCityCountIndex));
                }
                // These helpers run after the texts are set because paintFromMyCityTv can
                // overwrite the count text with 0.
                setIsMyVisibilityTv(cursor);
                setIsTicketVisibility(cursor);
                paintTotalPeopleTv(cursor, res);
                paintFriendCountTv(cursor, res);
                paintFromMyCityTv(cursor, res);
                initIsOwnerStyle(cursor, res);
            }
        }

        private void initCategoryName(Cursor cursor) {
            final int index = cursor.getColumnIndex("category");
            Log.d("ColumnIndex(CATEGORY)", String.valueOf(index));
            if (index != -1) {
                category.setText(cursor.getString(cursor.getColumnIndex("category")));
            }
        }

        /**
         * A row with is_owner equal to 1 shows the owner container and gets the owner background.
         * Any other value, or a missing column, hides the container and keeps the white set in
         * populate.
         */
        private void initIsOwnerStyle(Cursor cursor, Resources res) {
            final int index = cursor.getColumnIndex("is_owner");
            Log.d("ColumnIndex(IS_OWNER)", String.valueOf(index));
            if (index != -1) {
                final boolean isOwner = cursor.getInt(cursor.getColumnIndex("is_owner")) == 1;
                if (isOwner) {
                    ownerContainer.setVisibility(View.VISIBLE);
                    eventItem.setBackgroundColor(res.getColor(R.color.event_owner));
                } else {
                    ownerContainer.setVisibility(View.GONE);
                }
            } else {
                ownerContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the ticket icon only when is_ticket is exactly 1. A 0, any other value or a
         * missing column hides it, so a recycled row does not keep an earlier icon.
         */
        private void setIsTicketVisibility(Cursor cursor) {
            final int index = cursor.getColumnIndex("is_ticket");
            Log.d("ColumnIndex(IS_TICKET)", String.valueOf(index));

            if (index != -1) {
                final short isMy = cursor.getShort(cursor.getColumnIndex("is_ticket"));
                if (isMy == 1) {
                    ticket.setVisibility(View.VISIBLE);
                } else {
                    ticket.setVisibility(View.GONE);
                }
            } else {
                ticket.setVisibility(View.GONE);
            }
        }

        /**
         * Same rule as the ticket icon, applied to the checked-in icon and the is_my column.
         */
        private void setIsMyVisibilityTv(Cursor cursor) {
            final int index = cursor.getColumnIndex("is_my");
            Log.d("ColumnIndex(IS_MY)", String.valueOf(index));

            if (index != -1) {
                final short isMy = cursor.getShort(cursor.getColumnIndex("is_my"));
                if (isMy == 1) {
                    checkedIn.setVisibility(View.VISIBLE);
                } else {
                    checkedIn.setVisibility(View.GONE);
                }
            } else {
                checkedIn.setVisibility(View.GONE);
            }
        }

        /**
         * A count above 0 is coloured green and keeps its text; for example, 3 stays "3" in green.
         * A count of 0 or less, or a missing column, turns the text light grey and forces it to
         * "0".
         */
        private void paintFromMyCityTv(Cursor cursor, Resources res) {
            final int index = cursor.getColumnIndex("from_city_count");
            Log.d("ColumnIndex(CITY_COUNT)", String.valueOf(index));
            if (index != -1) {
                final int isMy = cursor.getShort(cursor.getColumnIndex("from_city_count"));
                if (isMy > 0) {
                    fromMyCity.setTextColor(res.getColor(R.color.green));
                } else {
                    fromMyCity.setTextColor(Color.LTGRAY);
                    fromMyCity.setText("0");
                }
            } else {
                fromMyCity.setTextColor(Color.LTGRAY);
                fromMyCity.setText("0");
            }
        }

        /**
         * Only sets the colour, since populate already set the text: a positive friends_count uses
         * the friends colour, anything else light grey.
         */
        private void paintFriendCountTv(Cursor cursor, Resources res) {
            final int index = cursor.getColumnIndex("friends_count");
            Log.d("Column(FRIENDS_COUNT)", String.valueOf(index));
            if (index != -1) {
                final int isMy = cursor.getShort(cursor.getColumnIndex("friends_count"));
                if (isMy > 0) {
                    friends.setTextColor(res.getColor(R.color.friends_count));
                } else {
                    friends.setTextColor(Color.LTGRAY);
                }
            } else {
                friends.setTextColor(Color.LTGRAY);
            }
        }

        /**
         * Colours the members text: a positive total_people uses the members colour, while 0, a
         * negative value or a missing column gives light grey.
         */
        private void paintTotalPeopleTv(Cursor cursor, Resources res) {
            final int index = cursor.getColumnIndex("total_people");
            Log.d("Column(TOTAL_PEOPLE)", String.valueOf(index));
            if (index != -1) {
                int isMy = cursor.getShort(cursor.getColumnIndex("total_people"));
                if (isMy > 0) {
                    members.setTextColor(res.getColor(R.color.members_count));
                } else {
                    members.setTextColor(Color.LTGRAY);
                }
            } else {
                members.setTextColor(Color.LTGRAY);
            }
        }

        /**
         * One OnClick serves the row and all three buttons and tells them apart by view id; a new
         * one is created on each bind so it carries that bind's position.
         */
        private void onClicks(Cursor cursor, int position) {
            final OnClick onClick = new OnClick(cursor, position);
            eventItem.setOnClickListener(onClick);
            sendPushBtn.setOnClickListener(onClick);
            eventScannerBtn.setOnClickListener(onClick);
            statisticBtn.setOnClickListener(onClick);
        }

        /**
         * Builds the time text, a space, then the date text, with only the time part bold; the
         * input is in seconds. If the time text is 5 characters long, the bold span covers
         * characters 0 to 5.
         */
        private Spannable makeSpannableDate(long date) {
            final String timeString = timeFormat.format(new Date(date * 1000L));
            final String dateString = dateFormat.format(new Date(date * 1000L));
            final Spannable spanDate = new SpannableStringBuilder(timeString + " " + dateString);
            spanDate.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanDate;
        }

        /**
         * Hides the icon when no poster column holds a non-empty value. Otherwise it shows the
         * icon and starts an asynchronous load whose callback can hide it again on failure.
         */
        private void paintLogo(final Holder holder, final Cursor cursor) {
            final int posterSmallIndex = cursor.getColumnIndex("poster_small");
            Log.d("paintLogo POSTER_SMALL", String.valueOf(posterSmallIndex));

            final int posterMiddleIndex = cursor.getColumnIndex("poster_middle");
            Log.d("paintLogo POSTER_MIDDLE", String.valueOf(posterMiddleIndex));

            final int posterBigIndex = cursor.getColumnIndex("poster_big");
            Log.d("paintLogo POSTER_BIG", String.valueOf(posterBigIndex));

            String url = "";

            // take the first non-empty poster, smallest first
            if (posterSmallIndex != -1 && !TextUtils.isEmpty(cursor.getString(posterSmallIndex))) {
                url = cursor.getString(posterSmallIndex);
            } else if (posterMiddleIndex != -1 && !TextUtils.isEmpty(cursor.getString(posterMiddleIndex))) {
                url = cursor.getString(posterMiddleIndex);
            } else if (posterBigIndex != -1 && !TextUtils.isEmpty(cursor.getString(posterBigIndex))) {
                url = cursor.getString(posterBigIndex);
            }

            if (!TextUtils.isEmpty(url)) {
                loadLogoImage(holder, url);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        private void loadLogoImage(final Holder holder, final String url) {
            // Skips both reading and writing Picasso's memory cache, and resizes to the square
            // placeholder size with a center crop. The callback sets visibility once the load
            // finishes.
            Picasso
                    .with(holder.icon.getContext())
                    .load(url)
                    .resize((int) mEventListPlaceholderDimension, (int) mEventListPlaceholderDimension)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .centerCrop()
                    .into(holder.icon, new Callback() {

                        @Override
                        public void onSuccess() {
                            holder.icon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.icon.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Opens a fixed statistics page in a browser; nothing from the row is passed along.
         */
        private void showStatisticBoard() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tickets-service.example/payments/charges"));
            if (mContextWeakReference.get() != null) {
                mContextWeakReference.get().startActivity(browserIntent);
            }
        }

        /**
         * Opens a dialog with a text field capped at 300 characters. Ok sends the trimmed text if
         * it is non-empty, and Cancel just closes the dialog. The cursor must be on the clicked
         * row, which OnClick ensures before calling this.
         */
        private void sendPushDialog(final Cursor cursor) {
            if (mContextWeakReference.get() != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContextWeakReference.get());
                final long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));

                final EditText input = new EditText(mContextWeakReference.get());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(300);
                input.setFilters(FilterArray);
                alert.setView(input);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final String message = input.getText().toString().trim();
                        if (!message.isEmpty()) {
                            // The event id was read when the dialog opened, so later cursor
                            // moves do not change which event receives the push.
                            sendPush(message, eventId);
                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }
        }

        /**
         * Queues a SendPushRequest through RequestQueueUtil. Success shows a short toast, and an
         * error shows the response body as a toast only when the error carries network data.
         */
        private void sendPush(final String message, long id) {
            // send push
            if (mContextWeakReference.get() != null) {
                // The app id comes from the app_id string resource parsed as an int, so a
                // non-numeric value throws NumberFormatException here.
                SendPushRequest pushRequest = new SendPushRequest(String.valueOf(id),
                        message,
                        Integer.parseInt(mContextWeakReference.get().getString(R.string.app_id)),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Toast.makeText(mContextWeakReference.get(), "Message send", Toast.LENGTH_SHORT).show();
                            }
                        }
                        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    // The error body bytes are decoded with the platform default
                                    // charset.
                                    Toast.makeText(mContextWeakReference.get(), new String(error.networkResponse.data), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                RequestQueueUtil.addRequest(mContextWeakReference.get(), pushRequest);
            }
        }

        /**
         * Dispatches by view id. The row click goes through getItemId, which moves the cursor
         * itself. The push button moves the cursor explicitly. The scanner and statistics buttons
         * do not touch the cursor. Any other id is ignored.
         */
        private class OnClick implements View.OnClickListener {

            private Cursor mCursor;
            private int mPosition;

            public OnClick(Cursor cursor, int position) {
                mCursor = cursor;
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.event_item:
                        if (mOnRowClickListener != null) {
                            mOnRowClickListener.rowClick(EventsCursorAdapter.this.getItemId(mPosition));
                        }
                        break;
                    case R.id.send_push_btn:
                        mCursor.moveToPosition(mPosition);
                        sendPushDialog(mCursor);
                        break;
                    case R.id.event_scanner_btn:
                        launchScanner();
                        break;
                    case R.id.statistic_btn:
                        showStatisticBoard();
                        break;
                }
            }
        }
    }

    /**
     * Receives the event_id of a tapped row, or 0 when the cursor is invalid or the position is
     * out of range.
     */
    public interface OnRowClickListener {
        void rowClick(long id);
    }
}
