/*
 * Shows one event's details screen. Header fields are prefilled from intent extras, then a
 * background task loads the event and its attendee list and fills the views. Checking in or out
 * updates a horizontal attendee list, posts the change to the server off the UI thread, and
 * creates or deletes a trip item whose chain id later links train check-ins. Train check-ins come
 * from stored trip items when the screen loads, or from the application's shared observable, and
 * each goes into the arriving or leaving slot by comparing its arrival with the event end.
 * Handlers that read the event need the load to have finished.
 */
package org.brirelia.activities.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.adapters.PassengerAdapterEvent;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.domain.Passenger;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripItemType;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.schedule.EventScheduleActivity;
import org.brirelia.train.CheckinDao;
import org.brirelia.useractivity.UserActivityScreen;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.ExpandHiddenPanel;
import org.brirelia.utils.HorizontialListView;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

/**
 * Event info activity
 */
public class InfoActivity extends FragmentActivity implements Observer {


    /**
     * Intent extra keys for the title, location, address and logo, read in onCreate so the header
     * can show before the server data arrives.
     */
    public static final String EVENT_TITLE = "event.title.info";
    public static final String EVENT_LOCATION = "event.location.info";
    public static final String EVENT_ADDRESS = "event.address.info";
    public static final String EVENT_TIME = "event.time.info";
    public static final String EVENT_IMAGE = "event.image.info";

    protected static final String TAG = InfoActivity.class.getSimpleName();
    /**
     * Its tag is set to the event id in populateScreen, and onCheckinClicked does nothing until
     * that tag exists.
     */
    private ToggleButton mChCheckin;
    /**
     * Stays null until ReceiveAndPopulateScreenTask delivers a non-null event; handlers that
     * dereference it assume that load has finished.
     */
    private Event mCurrentEvent;
    private HorizontialListView mPassengerList;
    private PassengerAdapterEvent mPassengerListAdapter;
    /**
     * The same list instance is handed to the adapter in initList, so every add or remove shows on
     * screen once notifyDataSetChanged is called.
     */
    private List<Passenger> passengerList;
    /**
     * Set by updateTrain: the from fields for a train arriving before the event end, the to fields
     * otherwise. The openBuy handlers read the flags to choose between train details and a trip
     * search.
     */
    private long trainFromId;
    private long trainToId;
    /**
     * Trip chain of this event, taken from getChainId on load or from createTripItem on check-in.
     * updateTrain attaches train items to it, and initTicketButton lists its items.
     */
    private long chainId;
    private boolean fromCheckin;
    private boolean toCheckin;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info);
        mPassengerList = (HorizontialListView) findViewById(R.id.passengerList);
        mChCheckin = (ToggleButton) findViewById(R.id.chCheckin);
        // Must run before the load task starts so that the adapter exists when the background task
        // fills passengerList.
        initList();
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is missing or holds a String. The fallback then parses
            // the String form, and if that is absent too, Integer.valueOf throws
            // NumberFormatException.
            int eventId = getIntent().getExtras().getInt("event_id");
            L.d("event id: " + eventId);

            if (eventId == 0) {
                eventId = Integer.valueOf(getIntent().getExtras().getString("event_id"));
            }

            // Each extra only prefills when present; populateScreen later overwrites these views
            // with the server's values.
            String tempHead = getIntent().getStringExtra(EVENT_TITLE);
            if (tempHead != null) {
                ((TextView) findViewById(R.id.txtEventName)).setText(tempHead);
            }
            tempHead = getIntent().getStringExtra(EVENT_LOCATION);
            if (tempHead != null) {
                ((TextView) findViewById(R.id.txtLocation)).setText(tempHead);
            }
            tempHead = getIntent().getStringExtra(EVENT_ADDRESS);
            if (tempHead != null) {
                ((TextView) findViewById(R.id.txtAddress)).setText(tempHead);
            }
            tempHead = getIntent().getStringExtra(EVENT_IMAGE);
            // An empty or absent URL skips loading, so the layout's default logo stays.
            if (tempHead != null && tempHead.length() > 0) {
                EWLoader.load(getParent(), R.drawable.default_event, tempHead, (ImageView) findViewById(R.id.imgEvetnLogo));
            }
            // Loads passengers and the event in the background; the rest of the screen is filled
            // in onPostExecute.
            new ReceiveAndPopulateScreenTask().execute(eventId);
        } else {
            // Without extras there is no event id to load, so the screen is left at once.
            onBackPressed();
            finish();
        }
        // Registers for the application's check-in notifications; onDestroy removes this observer
        // again.
        initObserver();
    }

    /**
     * A click on any attendee stores the whole list in the shared event proxy and opens
     * EventUserListActivity; the clicked position is only logged.
     */
    private void initList() {
        passengerList = new ArrayList<Passenger>();
        mPassengerListAdapter = new PassengerAdapterEvent(this, passengerList);
        mPassengerList.setAdapter(mPassengerListAdapter);
        mPassengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                eventProxy.setPassengerList(passengerList);
                Intent intent = new Intent(InfoActivity.this, EventUserListActivity.class);
                startActivity(intent);
                L.d("item click: " + arg2);

            }
        });
    }

    /**
     * On Buy Tickets button clicked event handler
     *
     * @param v
     */
    public void onBuyTickets(View v) {
        // The imgBuyTickets button is made visible only when the page URL is non-empty, in
        // onPostExecute.
        String url = mCurrentEvent.getPageUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so Google Analytics can measure time spent on
        // this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void onEventShareButton(View v) {
        // Each press builds a tracker from ga_trackingId and sends a ui_action event before doing
        // the action; the other handlers repeat this pattern with their own labels.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("InfoActivity");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("share_from_event_screen")
                .build());
        Time eventDate = new Time();
        // The start date is stored in seconds and Time.set expects milliseconds, so 1,500,000,000
        // becomes 1,500,000,000,000.
        eventDate.set(mCurrentEvent.getStartDate() * 1000L);
        String title = getResources().getString(R.string.share_event_title);
        // The message template receives, in order, the event name, the start as day.month.year
        // hour:minute, the venue and the city.
        String msg = String.format(getResources().getString(R.string.share_event_msg), mCurrentEvent.getName(), eventDate.format("%d.%m.%Y %H:%M"), mCurrentEvent.getWhere(), mCurrentEvent.getCity());
        String link = mCurrentEvent.getPageUrl();
        // A null or empty page URL becomes "", so the share dialog always gets a non-null link.
        link = TextUtils.isEmpty(link) ? "" : link;
        Utils.showShareDialog(this, title, msg, link);
    }

    public void onShowLocationOnMap(View v) {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("InfoActivity");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("open_event_map")
                .build());
        String lat = Double.toString(mCurrentEvent.getMap().getMapLat());
        String lng = Double.toString(mCurrentEvent.getMap().getMapLng());
        // With lat 52.5, lng 13.4 and zoom 15 this gives geo:52.5,13.4?z=15&q=52.5,13.4; the q
        // part drops a pin at the same point that is centred.
        String uri = String.format("geo:%s,%s?z=%d&q=%s,%s", lat, lng, mCurrentEvent.getMap().getMapZoom(), lat, lng);
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // The explicit class name restricts the intent to the Google Maps app instead of any geo
        // handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        PackageManager packageManager = getPackageManager();
        // Checking for a matching activity first avoids ActivityNotFoundException when Maps is not
        // installed; a toast is shown instead.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.to_view_location_on_map_plaese_install_maps_app_, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send private message
     *
     * @param v
     */
    public void onSendPm(View v) {
        Intent intent = new Intent(InfoActivity.this, PrivateActivity.class);
        // The clicked view's tag carries the other user's id.
        intent.putExtra("key_chat_private_with", v.getTag().toString());
        // The cast requires this activity to be hosted in a TabGroupActivity, which starts the
        // chat as a child inside its tab.
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        parentActivity.startChildActivity(PrivateActivity.class.getName(), intent);
    }

    /**
     * Plan a meeting
     *
     * @param v
     */
    public void onMakeMeeting(View v) {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("InfoActivity");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("button_press")
                .setLabel("make_meeting")
                .build());
        Intent intent = new Intent(InfoActivity.this, TimePlanActivity.class);
        // As in onSendPm, the tag carries the other user's id and the planner opens as a child of
        // the hosting TabGroupActivity.
        intent.putExtra("key_chat_private_with", v.getTag().toString());
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        parentActivity.startChildActivity(TimePlanActivity.class.getName(), intent);
    }

    public void openBuyFromTicket(View v) {
        // Once a train before the event is known, its stored details are shown. Otherwise a trip
        // search from the user's city to the event city is opened.
        if (fromCheckin) {
            openTrainInfo(trainFromId);
        } else {
            openUserActivity(UserPreferences.getCurrentCity(), mCurrentEvent.getCity());
        }
    }

    public void openBuyToTicket(View v) {
        // Mirror of openBuyFromTicket for the return leg: the train after the event, or a search
        // from the event city back to the user's city.
        if (toCheckin) {
            openTrainInfo(trainToId);
        } else {
            openUserActivity(mCurrentEvent.getCity(), UserPreferences.getCurrentCity());
        }
    }

    /**
     * Opens UserActivityScreen in profile-choosing mode with filter type 1, the event start date
     * as stored (in seconds), and the given departure and arrival places.
     */
    private void openUserActivity(String deratt, String arrive) {
        Intent previewMessage = new Intent(this, UserActivityScreen.class);
        previewMessage.putExtra("choose_profile", true);
        previewMessage.putExtra("extra.filter.type", 1);
        previewMessage.putExtra("extra.date", mCurrentEvent.getStartDate());
        previewMessage.putExtra("extra.depart.place", deratt);
        previewMessage.putExtra("extra.arrive.place", arrive);
        startActivity(previewMessage);
    }

    private void openTrainInfo(long value) {
        CheckinDao checkinDao = new CheckinDao();
        // Reads the stored check-in by id. Its depart time goes to Time.set as milliseconds and is
        // passed on as year-month-day with the train number and stations.
        Checkin transport = checkinDao.getCheckin(value);
        Time depart = new Time();
        depart.set(transport.getDepartTime());
        Intent previewMessage = new Intent(this, org.brirelia.activities.train.InfoActivity.class);
        previewMessage.putExtra("key_date_key", depart.format("%Y-%m-%d"));
        previewMessage.putExtra("key_train_number", transport.getTrainNumber());
        previewMessage.putExtra("key_depart_station", transport.getDepartStation());
        previewMessage.putExtra("key_arrive_station", transport.getArriveStation());
        startActivity(previewMessage);
    }

    /**
     * Shows a cancelable notice; the OK handler is empty because the dialog closes by itself when
     * its button is pressed.
     */
    public void openHotel(View v) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(InfoActivity.this);
        dlgAlert.setMessage(R.string.msg_settings_no_available);
        dlgAlert.setTitle(R.string.app_name);
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    public void onShowSchedule(View v) {
        Intent previewMessage = new Intent(this, EventScheduleActivity.class);
        previewMessage.putExtra("extra.event.id", mCurrentEvent.getEventId());
        // A null schedule becomes an empty array, so the extra is always a list, possibly empty.
        Integer[] days = mCurrentEvent.getSchedule() != null ? mCurrentEvent.getSchedule() : new Integer[0];
        previewMessage.putIntegerArrayListExtra("extra.schedule.ids", new ArrayList<>(Arrays.asList(days)));
        startActivity(previewMessage);
    }

    /**
     * The toggle's state after the click chooses the branch: unchecked means check out, checked
     * means check in. A null tag means the event has not been loaded, and the click is ignored.
     */
    public void onCheckinClicked(final View v) {
        final View buyTicketLayoutRoot = findViewById(R.id.buyTicketLayoutRoot);
        if (v.getTag() != null) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
            if (!((ToggleButton) v).isChecked()) {
                // Collapses the current user's attendee cells while the ticket panel folds away.
                removeMyFromCheckList();
                ExpandHiddenPanel.expandHiddenPanel(buyTicketLayoutRoot, false);
                Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.ga_trackingId));
                tracker.setScreenName("InfoActivity");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("checkout_from_event")
                        .build());
                // The server call runs off the UI thread and its result is ignored; the local
                // list, trip data and checkbox change right away.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The request path is EVENT_DELETE_PLANNED followed by the event id from
                        // the toggle's tag.
                        BaseApplication.poster.deletePlannedEvent(RestUrls.EVENT_DELETE_PLANNED + v.getTag().toString());
                        return null;
                    }
                }.execute();
                // The tag's text, the event id set in populateScreen, is parsed as a long for the
                // trip deletion.
                deleteTripItem(Long.parseLong(v.getTag().toString()));
                checkBox.setChecked(false);
            } else {
                ExpandHiddenPanel.expandHiddenPanel(buyTicketLayoutRoot, true);
                Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getResources().getString(R.string.ga_trackingId));
                tracker.setScreenName("InfoActivity");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel("checkin_on_event")
                        .build());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The same tag is parsed as an Integer for the add request.
                        BaseApplication.poster.addPlannedEvent(Integer.valueOf(v.getTag().toString()));
                        return null;
                    }
                }.execute();
                // Sets chainId to the newly saved chain, so trains checked in afterwards through
                // update() join this event's trip.
                createTripItem();
                checkBox.setChecked(true);
                // The current user is inserted at the head of the attendee list.
                addMeToCheckinList();
            }
        }
    }

    /**
     * Builds a trip item from the current event, saves it as a one-item list, and keeps the
     * returned value as the chain id used by updateTrain and initTicketButton.
     */
    private void createTripItem() {
        TripProxy tripProxy = (TripProxy) Model.instance().getProxy("trip.proxy");
        List<TripItemVO> tripItem = new ArrayList<TripItemVO>();
        tripItem.add(tripProxy.getTrip(mCurrentEvent));
        chainId = tripProxy.saveTrip(tripItem);
        L.d("chainId: " + chainId);
    }

    private void deleteTripItem(long id) {
        TripProxy tripProxy = (TripProxy) Model.instance().getProxy("trip.proxy");
        tripProxy.deleteTrip(id);
    }

    /**
     * With no profile nothing is added. The display name is the stored first and last names joined
     * by one space, while avatar, id, company, position and status come from the profile.
     */
    private void addMeToCheckinList() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();
        if (profile != null) {
            Passenger passenger = new Passenger();
            passenger.setAvatar(profile.getAvatarUrl());
            passenger.setUserId(profile.getId());
            passenger.setFirstName(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
            passenger.setCompany(profile.getCompany());
            passenger.setPosition(profile.getPosition());
            passenger.setStatus(profile.getStatus());
            passengerList.add(0, passenger);
            mPassengerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches entries by comparing each passenger's user id with the profile id; with no profile
     * the list is left unchanged.
     */
    private void removeMyFromCheckList() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();
        if (profile != null) {
            // Walks from the end so that every matching entry for the user is collapsed. Each one
            // that has a child view is removed when its own animation ends.
            for (int j = passengerList.size() - 1; j >= 0; j--) {
                final Passenger pas = passengerList.get(j);
                if (pas.getUserId().equals(profile.getId())) {
                    // The child of list position j is counted from the first visible position; an
                    // entry with no child (scrolled off) is removed at once.
                    View cell = mPassengerList.getChildAt(j - mPassengerList.getFirstVisiblePosition());
                    if (cell != null) {
                        deleteCell(cell, j);
                    } else {
                        passengerList.remove(j);
                        mPassengerListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void onShowUserProfile(View v) {
        Intent previewMessage = new Intent(this, org.brirelia.activities.profile.InfoActivity.class);
        // The tag holds the user id; the profile screen opens as a child of the hosting
        // TabGroupActivity.
        previewMessage.putExtra("key_profile_id", v.getTag().toString());
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        parentActivity.startChildActivity(org.brirelia.activities.profile.InfoActivity.class.getName(), previewMessage);
    }

    public void onSendTwiMsg(View v) {
        Intent intent = new Intent(InfoActivity.this, TwitterWallFragment.class);
        // Passes the event id, name, small logo URL and hashtag to the Twitter wall screen.
        intent.putExtra("event.id", mCurrentEvent.getEventId());
        intent.putExtra("event_name", mCurrentEvent.getName());
        intent.putExtra("event_image_url", mCurrentEvent.getLogoSmallUrl());
        intent.putExtra("event_hash_tag", mCurrentEvent.getHashTag());
        startActivity(intent);
    }

    private void populateScreen(final Event event) {
        // Swaps the loading indicator for the description area once data is available.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.descriptionView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtEventName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the event name acts as a back press.
                onBackPressed();
                finish();
            }
        });
        if (event != null && event.getLogoSmallUrl() != null && event.getLogoSmallUrl().length() > 0) {
            EWLoader.load(getParent(), R.drawable.default_event, event.getLogoSmallUrl(), (ImageView) findViewById(R.id.imgEvetnLogo));
        }
        // Passengers were added on the background thread, so the adapter is notified here and the
        // attendee count is taken from the list size.
        mPassengerListAdapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.textViewPeopleView)).setText(String.valueOf(passengerList.size()));
        ((TextView) findViewById(R.id.txtEventName)).setText(event.getName());
        ((TextView) findViewById(R.id.txtLocation)).setText(event.getWhere());
        ((TextView) findViewById(R.id.txtAddress)).setText(event.getAddress());
        // Setting the tag enables onCheckinClicked, which ignores clicks while the tag is null.
        mChCheckin.setTag(event.getEventId());
        Time eventDate = new Time();
        eventDate.set(event.getStartDate());
        // The hour comes from Date.getHours in local time. A start at 10:30 keeps the time, e.g.
        // "05 March 2020 10:30"; a start at 00:xx shows the date only.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy H:mm");
        Date date = new Date(event.getStartDate() * 1000L);
        if(date.getHours() == 0) {
            dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        }
        String dateFormatted = dateFormat.format(date);
        // An end date of 0 means no end is shown. The end reuses the start's pattern unless its
        // own hour is 0, so a 10:30 start with a midnight end gives a timed start followed by a
        // date-only end.
        if(event.getEndDate() != 0) {
            Date date1 = new Date(event.getEndDate() * 1000L);
            if(date1.getHours() == 0) {
                dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            }
            dateFormatted = dateFormatted + " - " + dateFormat.format(date1);
        }

        ((TextView) findViewById(R.id.txtWhen)).setText(dateFormatted);

        if (event.getLogoSmallUrl() != null && event.getLogoSmallUrl().length() > 0) {
            EWLoader.load(getApplicationContext(), R.drawable.default_event, event.getLogoSmallUrl(), (ImageView) findViewById(R.id.imgEvetnLogo));
        }
        // Tapping the title block opens the full description in a dialog.
        findViewById(R.id.eventTitleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDescriptionDialog(event.getDescription());
            }
        });
        findViewById(R.id.imgBuyTickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyTickets(v);
            }
        });
        View btnSchedule = findViewById(R.id.btnSchedule);
        List<Integer> listIds = null;
        if (listIds != null && listIds.size() > 0) {
            btnSchedule.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutSchedule).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSchedule).setBackgroundColor(Color.parseColor("#b2b3b3"));
            findViewById(R.id.layoutSchedule).setClickable(false);
            ((ImageView) findViewById(R.id.btnSchedule)).setBackgroundResource(R.drawable.program_dissable);
        }
    }

    private void showDescriptionDialog(String description) {
        // The description is placed as-is into the body, so its own HTML markup renders; the meta
        // tag and the mime type both declare UTF-8 so non-ASCII text displays correctly.
        String pishedHTML = "<!DOCTYPE html>" +
                "<html lang=\"en\">" +
                "<head>" +
                "<meta charset=\"utf-8\" />" +
                "</head>" +
                "<body>" + description + "</body></html>";
        final Dialog dialog = new Dialog(this);
        // Must be called before setContentView for the dialog to drop its title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event_description);
        WebView webView = (WebView) dialog.findViewById(R.id.descriptionView);
        webView.loadData(pishedHTML, "text/html; charset=utf-8", "UTF-8");
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button is the dialog's only explicit way to close.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Restores the train slots for every TRANSPORT item already in this event's chain, without
     * saving them again; a null list leaves the slots empty. chainId must already be set.
     */
    private void initTicketButton() {
        TripProxy tripProxy = (TripProxy) Model.instance().getProxy("trip.proxy");
        List<TripItemVO> values = tripProxy.getTripItemsByCheinId(chainId);
        if (values != null) {
            for (TripItemVO tripItemVO : values) {
                if (tripItemVO.getType().equals(TripItemType.TRANSPORT)) {
                    L.d("event");
                    updateTrain(tripItemVO.getItemId(), false);
                }
            }
        }
    }

    /**
     * Finds the stored trip item for this event id and keeps its chain id in chainId.
     */
    private void getChainId(long eventId) {
        TripProxy tripProxy = (TripProxy) Model.instance().getProxy("trip.proxy");
        chainId = tripProxy.getTripItemByItemId(eventId).getChainId();
    }

    private class ReceiveAndPopulateScreenTask extends AsyncTask<Integer, Void, Event> {

        int eventId;

        @Override
        protected Event doInBackground(Integer... ids) {
            // Keeps the requested id in the task's field.
            eventId = ids[0];

            // Fills the shared list before the event request; the id is turned into a String for
            // the passenger call.
            passengerList.addAll(BaseApplication.poster.getEventPassenger(ids[0] + ""));
            L.d("passengerList: " + passengerList.toString());
            return BaseApplication.poster.getEvent(ids[0]);
        }

        @Override
        protected void onPostExecute(Event event) {
            // A null result keeps any event set earlier; if there is still none, the screen is
            // left.
            if (event == null) {
                EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
            } else {
                mCurrentEvent = event;
            }
            if (mCurrentEvent == null) {
                InfoActivity.this.onBackPressed();
            } else {
                getChainId(mCurrentEvent.getEventId());
                // onPostExecute already runs on the UI thread, so runOnUiThread calls
                // initTicketButton at once: after getChainId has set chainId and before
                // populateScreen.
                InfoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        initTicketButton();
                    }
                });
                populateScreen(mCurrentEvent);
                // The buy button appears only for a non-empty page URL, which is the URL
                // onBuyTickets opens.
                if (mCurrentEvent.getPageUrl() != null && mCurrentEvent.getPageUrl().length() > 0) {
                    findViewById(R.id.imgBuyTickets).setVisibility(View.VISIBLE);
                }
                // The attendee list area is shown only when at least one passenger was loaded.
                if (passengerList != null && !passengerList.isEmpty()) {
                    findViewById(R.id.checkinpeoplelist).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Collapses the cell over 500 ms and only then removes entry index from the list, so the cell
     * keeps its data while it shrinks.
     */
    private void deleteCell(final View v, final int index) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                passengerList.remove(index);
                ((PassengerAdapterEvent.Holder) v.getTag()).needInflate = true;
                mPassengerListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        collapse(v, al);
    }

    private void collapse(final View v, Animation.AnimationListener al) {
        // The measured height at the start is the height the animation shrinks from.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden rather than sized to 0. Before that the
                // height falls linearly: from 120 px at time 0.25 it is 120 - 30 = 90.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that layout bounds change on each
                // frame.
                return true;
            }
        };

        if (al != null) {
            // The listener is optional; deleteCell uses it to remove the list entry when the
            // collapse ends.
            anim.setAnimationListener(al);
        }
        anim.setDuration(500);
        v.startAnimation(anim);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only when the shared observable's value equals 1012. It then reads the check-in
        // id and saves that train into this event's trip, with a toast.
        if (getApp().getObservable().getValue() == 1012) {
            long trainValue = getApp().getObservable().getCheckInId();
            updateTrain(trainValue, true);
        }
    }

    /**
     * Loads the check-in, builds its trip item and attaches it to the current chain, saving it
     * only when isSave is true. It then puts the train number and arrival time into the from or to
     * slot.
     */
    private void updateTrain(long value, boolean isSave) {
        TripProxy proxy = (TripProxy) Model.instance().getProxy("trip.proxy");
        CheckinDao dao = new CheckinDao();
        Checkin checkin = dao.getCheckin(value);
        TripItemVO tripItem = proxy.getTrip(checkin);
        tripItem.setChainId(this.chainId);

        if (isSave) {
            proxy.saveTrip(tripItem);
            Toast.makeText(getApplicationContext(), getString(R.string.added_to_your_trip_planning_in_your_profile), Toast.LENGTH_LONG).show();
        }

        L.d(checkin.toString());
        // Arrival is in milliseconds while the event end is in seconds, hence the factor 1000.
        // With an end of 1,000,000 s, an arrival at 999,999,000 ms goes to the from slot. An end
        // date of 0 sends every check-in with a non-negative arrival to the to slot.
        long checkinData = checkin.getArriveTime();
        long eventData = mCurrentEvent.getEndDate() * 1000L;

        // "HH" is a 24-hour clock, so 14:05 shows as 14:05.
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
        Date date = new Date(checkin.getArriveTime());
        String time = formater.format(date);
        if (checkinData < eventData) {
            TextView eventFrom = (TextView) findViewById(R.id.eventFrom);
            eventFrom.setText(checkin.getTrainNumber() + "\n" + time);
            trainFromId = value;
            fromCheckin = true;
        } else {
            TextView eventTo = (TextView) findViewById(R.id.fronTo);
            eventTo.setText(checkin.getTrainNumber() + "\n" + time);
            trainToId = value;
            toCheckin = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the observer before the activity is destroyed keeps the application's
        // observable from holding this activity and calling update on it afterwards.
        destroyObserver();
        super.onDestroy();
    }

    private void initObserver() {
        // Registered once in onCreate; update() is then called on each notification of the shared
        // observable.
        getApp().getObservable().addObserver(this);
    }

    private void destroyObserver() {
        getApp().getObservable().deleteObserver(this);
    }

    public BaseApplication getApp() {
        // The cast requires the application object to be a BaseApplication.
        return ((BaseApplication) getApplicationContext());
    }
}
