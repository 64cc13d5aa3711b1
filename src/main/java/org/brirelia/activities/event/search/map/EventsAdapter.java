/*
 * Shows a list of events as cards in a RecyclerView and routes taps on each card to the right
 * action. A caller hands in events through the constructor, addAll or updateAll, and each incoming
 * batch is sorted by start date before it is appended. onBindViewHolder then has the Holder fill
 * its views, loads a logo and attaches one click listener per row. The listener handles four
 * actions: opening the event (behind a password check when the event needs one), sending a push
 * message, opening a scanner app and opening a statistics page in the browser. The context is held
 * only weakly, so most actions first check that it is still alive and quietly do nothing once it
 * has been collected.
 */
package org.brirelia.activities.event.search.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ComparisonChain;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.SendPushRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.EncryptUtils;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.Holder> {
    /**
     * Package name that launchScanner uses both to test whether the scanner app is installed and,
     * in literal form, to launch it or open its store page.
     */
    private static final String SCAN_EVENT = "com.evetnscan";

    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    /**
     * Backing list for every position-based lookup; a CopyOnWriteArrayList lets the loop in
     * getFirstCurrentDatePosition run while addAll appends from another thread.
     */
    private List<Event> events;
    /**
     * Weak so the adapter does not keep the screen alive; every use must handle get() returning
     * null.
     */
    private WeakReference<Context> mContextWeakReference;

    private float mEventListPlaceholderDimension;

    public EventsAdapter(Context context, List<Event> profiles) {
        // Copies the caller's events into the adapter's own list, so later clear or addAll calls
        // work on that copy.
        events = new CopyOnWriteArrayList<>(profiles);
        Collections.copy(profiles, events);

        timeFormat = DateFormatUtil.getHhMmDateFormat();

        dateFormat = DateFormatUtil.getDdMmmDateFormat();

        mEventListPlaceholderDimension = context.getResources().getDimension(R.dimen.event_list_placeholder);
        //Convert from dp to px
        mEventListPlaceholderDimension = (int) (85 * context.getResources().getDisplayMetrics().density);

        mContextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (events != null && events.size() >= position) {
            holder.populate(events.get(position));
            paintLogo(holder, events.get(position));
            holder.onClicks(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are inserted ahead of a row.
        return position;
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return events != null ? events.size() : 0;
    }

    public Event getItem(int position) {
        // Returns null instead of throwing when position is past the end.
        return events != null && events.size() > position ? events.get(position) : null;
    }

    /**
     * Appends a batch and refreshes the list on the UI thread, so it may be called from a
     * background callback.
     */
    public void addAll(Collection<? extends Event> collection) {
        if (collection != null) {
            // Sorts the caller's collection in place before appending. Only the new batch is
            // ordered, so the whole list is sorted only when it was empty beforehand, as it is in
            // updateAll.
            sortEvents((List<Event>) collection);
            events.addAll(collection);
            // The context must be a FragmentActivity or the cast throws. If the context has been
            // collected, no refresh is posted.
            if (mContextWeakReference.get() != null) {
                ((FragmentActivity) mContextWeakReference.get()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void sortEvents(List<Event> eventList) {
        if (eventList != null) {
            try {
                // Collections.sort can throw IllegalArgumentException when a comparator breaks its
                // contract. The error is only logged, and the batch is still appended in whatever
                // order it was left.
                Collections.sort(eventList, getComparatorDesc());
            } catch(IllegalArgumentException exception) {
                Log.e(EventsAdapter.class.getSimpleName(), exception.toString());
            }
        }
    }

    private Comparator<Event> getComparatorDesc() {
        return new Comparator<Event>() {

            @Override
            public int compare(Event lhs, Event rhs) {
                // With a single comparator in the chain, the result is exactly that of
                // byStartTime: earlier start dates come first.
                return ComparisonChain.start()
                        .compare(lhs, rhs, byStartTime)
                        .result();
            }
        };
    }

    /**
     * Ascending by start date in seconds. It uses explicit comparisons rather than subtracting,
     * which keeps large long differences from overflowing when turned into an int.
     */
    private Comparator byStartTime = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return lhs.getStartDate() < rhs.getStartDate() ? -1 : (lhs.getStartDate() > rhs.getStartDate()) ? 1 : 0;
        }
    };

    public void clear() {
        // Unlike addAll, this refreshes directly on the calling thread.
        events.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all contents. Because the list is emptied first, the new list ends up fully sorted.
     */
    public void updateAll(List<Event> eventList) {
        events.clear();
        addAll(eventList);
    }

    /**
     * Finds the first event that starts at least twelve hours from now, so a screen can scroll to
     * it. Returns 0 when no event qualifies.
     */
    public int getFirstCurrentDatePosition() {
        // The current time in milliseconds plus 12 hours, turned into seconds to match
        // getStartDate. For example, 100,000 ms plus 43,200,000 gives 43,300,000, which divided by
        // 1000 is 43,300.
        long currentDate = (System.currentTimeMillis() + 1000 * 60 * 60 * 12) / 1000;
        for (Event event : events) {
            if (event.getStartDate() >= currentDate) {
                // Because the events are sorted ascending, the first match is the earliest such
                // event. indexOf turns it back into a position.
                return events.indexOf(event);
            }
        }
        return 0;
    }

    /**
     * Caches the card's child views once per inflated row and holds the per-row actions, which
     * read the adapter's events list.
     */
    protected class Holder extends RecyclerView.ViewHolder {
        LinearLayout eventItem;
        ImageView icon;
        TextView title;
        TextView titleIcon;
        ImageView ticket;
        ImageView checkedIn;
        TextView date;
        TextView address;
        TextView members;
        TextView category;
        TextView fromMyCity;
        TextView friends;
        LinearLayout usersLayout;
        View emptyView;
        LinearLayout ownerContainer;
        Button sendPushBtn;
        Button eventScannerBtn;
        Button statisticBtn;
        LinearLayout visitorsContainer;
        TextView hideVisitorsMessage;

        public Holder(View view) {
            super(view);
            eventItem = (LinearLayout)view.findViewById(R.id.event_item);
            icon = (ImageView)view.findViewById(R.id.icon);
            emptyView = view.findViewById(R.id.emptyViewLayout);
            titleIcon = (TextView) view.findViewById(R.id.titleIcon);
            ticket = (ImageView) view.findViewById(R.id.ticket);
            checkedIn = (ImageView) view.findViewById(R.id.checkedin);
            category = (TextView)view.findViewById(R.id.category);
            title = (TextView)view.findViewById(R.id.title);
            date = (TextView)view.findViewById(R.id.date);
            address = (TextView)view.findViewById(R.id.address);
            members = (TextView)view.findViewById(R.id.members);
            friends = (TextView)view.findViewById(R.id.friends);
            fromMyCity = (TextView) view.findViewById(R.id.from_my_city_count);
            usersLayout = (LinearLayout)view.findViewById(R.id.users);
            ownerContainer = (LinearLayout)view.findViewById(R.id.owner_container);
            sendPushBtn = (Button)view.findViewById(R.id.send_push_btn);
            eventScannerBtn = (Button) view.findViewById(R.id.event_scanner_btn);
            statisticBtn = (Button) view.findViewById(R.id.statistic_btn);
            visitorsContainer = (LinearLayout) view.findViewById(R.id.visitors_container);
            hideVisitorsMessage = (TextView)view.findViewById(R.id.hide_visitors_message);
        }

        /**
         * Fills every view from the event. If the context is gone, nothing is written and the row
         * keeps the values it had.
         */
        public void populate(Event event) {
            if (mContextWeakReference.get() != null) {
                Resources res = mContextWeakReference.get().getResources();
                // Clears the previous logo, because recycled rows would otherwise show the old
                // event's image until paintLogo replaces it.
                icon.setImageBitmap(null);
                title.setText(event.getName());
                category.setText(event.getCategory());
                Spannable span = makeSpannableDate(event.getStartDate());
                date.setText(span);
                address.setText(event.getCity());
                members.setText(String.valueOf(event.getTotalPeople()));
                friends.setText(String.valueOf(event.getFriendsCount()));
                initIsOwnerStyle(event, res);
                setIsTicketVisibility(event);
                setIsMyVisibilityTv(event);
                setVisibleIsShowVisitors(event);
            }
        }

        private void initIsOwnerStyle(Event event, Resources res) {
            // Owner cards show the owner buttons and an owner background. All others hide the
            // buttons and reset to white, which recycled rows need.
            if (event.getIsOwner()) {
                ownerContainer.setVisibility(View.VISIBLE);
                // From API 23 the theme-aware getColor overload is used; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    eventItem.setBackgroundColor(res.getColor(R.color.event_owner,
                            mContextWeakReference.get().getTheme()));
                } else {
                    eventItem.setBackgroundColor(res.getColor(R.color.event_owner));
                }
            } else {
                ownerContainer.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    eventItem.setBackgroundColor(res.getColor(R.color.white,
                            mContextWeakReference.get().getTheme()));
                } else {
                    eventItem.setBackgroundColor(res.getColor(R.color.white));
                }
            }
        }

        private void setIsTicketVisibility(Event event) {
            if (event.isTicket()) {
                ticket.setVisibility(View.VISIBLE);
            } else {
                ticket.setVisibility(View.GONE);
            }
        }

        private void setIsMyVisibilityTv(Event event) {
            if (event.isMy()) {
                checkedIn.setVisibility(View.VISIBLE);
            } else {
                checkedIn.setVisibility(View.GONE);
            }
        }

        private void setVisibleIsShowVisitors(Event event) {
            // The visitor counts are hidden, and a notice shown in their place, only when the
            // event hides its visitors and is also not isMy.
            if (!event.isShowVisitors() && !event.isMy()) {
                visitorsContainer.setVisibility(View.GONE);
                hideVisitorsMessage.setVisibility(View.VISIBLE);
            } else {
                visitorsContainer.setVisibility(View.VISIBLE);
                hideVisitorsMessage.setVisibility(View.GONE);
            }
        }

        private void paintFromMyCityTv(Event event, Resources res) {
            if (event.getFromCityCount() > 0) {
                fromMyCity.setTextColor(res.getColor(R.color.green));
            } else {
                fromMyCity.setTextColor(Color.LTGRAY);
            }
        }

        private void paintFriendCountTv(Event event, Resources res) {
            if (event.getFriendsCount() > 0) {
                friends.setTextColor(res.getColor(R.color.friends_count));
            } else {
                friends.setTextColor(Color.LTGRAY);
            }
        }

        private void paintTotalPeopleTv(Event event, Resources res) {
            if (event.getTotalPeople() > 0) {
                members.setTextColor(res.getColor(R.color.members_count));
            } else {
                members.setTextColor(Color.LTGRAY);
            }
        }

        /**
         * One listener instance serves the card and its three buttons. It tells them apart by view
         * id.
         */
        private void onClicks(int position) {
            OnClick onClick =  new OnClick(position);
            eventItem.setOnClickListener(onClick);
            sendPushBtn.setOnClickListener(onClick);
            eventScannerBtn.setOnClickListener(onClick);
            statisticBtn.setOnClickListener(onClick);
        }

        /**
         * Keeps the adapter position from bind time. The event is looked up again from events at
         * click time.
         */
        private class OnClick implements View.OnClickListener {
            private int position;

            public OnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.event_item:
                        // Events with a password go through enterPasswordDialog, which may still
                        // open them right away if the password was accepted before.
                        if (events.get(position).isEnablePassword()) {
                            enterPasswordDialog(position);
                        } else {
                            openEvent(events.get(position));
                        }
                        break;
                    case R.id.send_push_btn:
                        sendPushDialog(position);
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

        /**
         * Start dates are in seconds and Date expects milliseconds, hence the factor 1000. Only
         * the time part is bold: with a five-character time string, characters 0 to 4 are styled
         * and the date after the space stays normal.
         */
        private Spannable makeSpannableDate(long date) {
            String timeString = timeFormat.format(new Date(date * 1000));
            String dateString = dateFormat.format(new Date(date * 1000));

            SpannableStringBuilder span = new SpannableStringBuilder(timeString + " " + dateString);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

        /**
         * Hands the chosen event over through the shared "event.proxy" proxy. The intent itself
         * carries no extras.
         */
        private void openEvent(Event event) {
            EventProxy event_proxy = (EventProxy)Model.instance().getProxy("event.proxy");
            event_proxy.setOpenEvent(event);
            if (mContextWeakReference.get() != null) {
                Intent previewMessage = new Intent(mContextWeakReference.get(), EventDetailsActivity.class);
                mContextWeakReference.get().startActivity(previewMessage);
            }
        }

        private void showStatisticBoard() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://events.example/payments/charges"));
            if (mContextWeakReference.get() != null) {
                mContextWeakReference.get().startActivity(browserIntent);
            }
        }

        /**
         * Asks for a message of up to 300 characters and sends it as a push for the event at this
         * position.
         */
        private void sendPushDialog(final int position) {
            if (mContextWeakReference.get() != null) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(mContextWeakReference.get());
                final EditText input = new EditText(mContextWeakReference.get());
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String message = input.getText().toString().trim();
                        // A message that is empty after trimming, such as one made only of spaces,
                        // is never sent.
                        if (!message.isEmpty()) {
                            sendPush(message, events.get(position).getId());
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
         * Skips the dialog if this event's id was stored after an earlier correct password.
         * Otherwise it asks for the code.
         */
        private void enterPasswordDialog(final int position) {
            if (this.isSaveEventPassword(events.get(position).getEventId())) {
                openEvent(events.get(position));
            } else {
                // Inflated with no parent because the view is placed inside the dialog through
                // setView.
                final View view = LayoutInflater.from(mContextWeakReference.get())
                        .inflate(R.layout.event_code_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContextWeakReference.get()).create();

                final EditText password = (EditText) view.findViewById(R.id.event_code);
                TextView phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
                // Appends the contact phone string to whatever text the layout already puts in
                // that view.
                phoneNumber.append(mContextWeakReference.get().getText(R.string.contact_phone));

                view.findViewById(R.id.enter_code_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed after the check whether the code was right or
                        // wrong; a wrong code only shows a toast.
                        checkPassword(position, password.getText().toString());
                        dialog.dismiss();
                    }
                });

                dialog.setView(view);
                dialog.show();
            }
        }

        private void checkPassword(int position, String password) {
            // An empty entry fails without hashing. Otherwise surrounding spaces are trimmed
            // before comparing.
            if (!TextUtils.isEmpty(password) && isPasswordCorrect(password.trim(),
                    events.get(position).getPassword(), events.get(position).getId())) {
                openEvent(events.get(position));
                // Stores the event id so that isSaveEventPassword lets later taps skip the dialog.
                // The hash check uses getId, while storage uses getEventId.
                savePassword(events.get(position).getEventId());
            } else {
                Toast.makeText(mContextWeakReference.get(), "Password incorrect!", Toast.LENGTH_SHORT).show();
            }
        }

        private boolean isPasswordCorrect(String password, String passwordHash, long id) {
            // Compares an MD5 of the string "2event_" + id + "_" + password with the stored hash.
            // For id 42 and password abc, the hashed input is "2event_42_abc".
            return EncryptUtils.md5("2event_" + id + "_" + password)
                    .equals(passwordHash);
        }

        private boolean isSaveEventPassword(long id) {
            return UserPreferences.getEventsSavePassword().contains(Long.toString(id));
        }

        /**
         * Adds this id to the stored set of unlocked events and writes the set back.
         */
        private void savePassword(long id) {
            Set<String> eventIds = UserPreferences.getEventsSavePassword();
            eventIds.add(Long.toString(id));
            UserPreferences.setSavePasswordEventIds(eventIds);
        }

        private void sendPush(String message, long id) {
            if (mContextWeakReference.get() != null) {
                // The app id comes from a string resource parsed as an int, so a non-numeric value
                // would throw NumberFormatException here.
                SendPushRequest pushRequest = new SendPushRequest(String.valueOf(id),
                        message,
                        Integer.parseInt(mContextWeakReference.get().getString(R.string.app_id)),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // A toast confirms success.
                                Toast.makeText(mContextWeakReference.get(), "Message send", Toast.LENGTH_SHORT).show();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            new String(response.data);
                        }
                    }
                });
                // Nothing is sent until the request is added to the shared Volley queue.
                RequestQueueUtil.addRequest(mContextWeakReference.get(), pushRequest);
            }
        }
    }

    /**
     * Chooses which logo to show. An empty URL or the server's default no-image URL is ignored,
     * and a valid big logo wins over a valid small one. For example, if the small URL is real and
     * the big one is the default, the small one is used.
     */
    private void paintLogo(Holder holder, Event event) {
        String logoIcon = "";
        String defaultLogoUrl = "http://api2.eventapp.example/media/events/no-image-event.jpg";
        if (!TextUtils.isEmpty(event.getLogoSmallUrl())
                && !event.getLogoSmallUrl().equals(defaultLogoUrl)) {
            logoIcon = event.getLogoSmallUrl();
        }
        if (!TextUtils.isEmpty(event.getLogoBigUrl())
                && !event.getLogoBigUrl().equals(defaultLogoUrl)) {
            logoIcon = event.getLogoBigUrl();
        }

        if (!TextUtils.isEmpty(logoIcon)) {
            loadLogoImage(holder, logoIcon);
        } else {
            if (mContextWeakReference.get() != null) {
                // With no usable URL, the placeholder is set as the background rather than the
                // image, so it does not replace the bitmap cleared in populate.
                holder.icon.setBackgroundDrawable(
                        mContextWeakReference.get().getResources().getDrawable(R.drawable.no_image_event));
            }
        }
    }

    private void loadLogoImage(final Holder holder, String url) {
        // Picasso loads the image asynchronously and shows the no-image drawable if loading fails.
        Picasso.with(holder.icon.getContext()).load(url).error(R.drawable.no_image_event)
                .into(holder.icon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Opens the scanner app when it is installed. Otherwise it opens that app's Play Store page so
     * it can be installed.
     */
    private void launchScanner() {
        if (mContextWeakReference.get() != null) {
            PackageManager pm = mContextWeakReference.get().getPackageManager();
            if (isPackageInstalled(SCAN_EVENT, pm)) {
                Intent scanQr = pm.getLaunchIntentForPackage("com.evetnscan");
                mContextWeakReference.get().startActivity(scanQr);
            } else {
                Intent twoEventPlay = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.evetnscan"));
                mContextWeakReference.get().startActivity(twoEventPlay);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is turned into false.
     */
    private boolean isPackageInstalled(String set2event, PackageManager pm) {
        try {
            pm.getPackageInfo(set2event, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
