/*
 * Drives the event details screen. It takes the open event from the shared EventProxy, or loads it
 * by the id in the activity intent. It then sends Volley requests for the full event, bought
 * tickets, visitors, sponsors, locations, polls, taxi counts, chat groups and ticket sales, and
 * renders each reply into the views, the map and the action grid. The mutable `event` field is
 * shared by all of these steps. loadEvent, download and saveEvent replace it, and most helpers
 * check it for null. Badge counts reach the action grid through ActionViewObservable. A bound
 * location service and two EventBus handlers feed the map, and a local broadcast receiver carries
 * trip-plan ids and checkout requests. initView must run after the view exists, because nearly
 * every helper reads infoView.
 */
package org.brirelia.activities.event.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.ChatGroupDeserialization;
import org.brirelia.activities.chat.SaveGroupRunnable;
import org.brirelia.activities.chat.api.GroupListRequest;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.activities.event.EventLoaded;
import org.brirelia.activities.event.EventLocationActivity;
import org.brirelia.activities.event.EventPosterActivity;
import org.brirelia.activities.event.SpeakerActivity;
import org.brirelia.activities.event.SponsorActivity;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.BoughtTicketJSONRequest;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.activities.event.api.LocationsArraysRequest;
import org.brirelia.activities.event.api.PollsAnswersRequest;
import org.brirelia.activities.event.api.PollsRequest;
import org.brirelia.activities.event.api.RemoveEventCheckinJSONRequest;
import org.brirelia.activities.event.api.SendPushRequest;
import org.brirelia.activities.event.api.SponsorsJSONRequest;
import org.brirelia.activities.event.async.SaveTicketsThread;
import org.brirelia.activities.event.checkin.dialog.CheckinDialogListener;
import org.brirelia.activities.event.checkin.dialog.CheckinFragmentDialog;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObservable;
import org.brirelia.activities.event.fragment.adapter.AboutEventActionAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.event.fragment.interfaces.SaveCheckInPeopleRunnable;
import org.brirelia.activities.event.fragment.interfaces.SavePollAnswerRunnable;
import org.brirelia.activities.event.fragment.interfaces.ShowEventUsersListener;
import org.brirelia.activities.event.fragment.tab.MyBoughtTicketsFragment;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;
import org.brirelia.activities.event.utils.SaveLocationsRunnable;
import org.brirelia.activities.event.utils.SaveSponsorsRunnable;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.people.UserEventTabActivity;
import org.brirelia.base.activities.BaseMainActivity;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.UpdateEvent;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;
import org.brirelia.event.user_location.runnable.ShowMyLocationRunnable;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.model.Model;
import org.brirelia.payment.PlatonActivity;
import org.brirelia.payment.api.PlatonRegisterRequest;
import org.brirelia.people.ProfileLinearLayout;
import org.brirelia.schedule.new_schedule.NewEventScheduleActivity;
import org.brirelia.taxi.api.TaxiForObjectIdAndObjectTypeRequest;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragment;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventAppUtil;

public class AboutEventFragment extends BaseFragment implements View.OnClickListener, EventRefreshTabListener,
        CheckinDialogListener, AboutEventActionAdapter.OnActionItemClick, PermissionRequestFragment.OnRequestPermissionsListener, ShowEventUsersListener {

    /**
     * Default returned by getIntExtra when an extra is absent. -1 is also the "no trip" value that
     * sharedTripPlan checks on tripPlanId.
     */
    private final int NO_VALUE = -1;
    /**
     * Arguments key under which newInstance stores the isFromTab flag.
     */
    private static final String BOOLEAN_KEY = "BOOLEAN_KEY";

    /**
     * The user's tickets for this event. getTicketsInBd fills it from the local database, and
     * getTicketListener replaces it with the server list. It stays null until one of them runs,
     * and openMyTicketsActivity passes it on as it is.
     */
    private ArrayList<EventTicket> eventTicketList;

    /**
     * Assigned in initButtons. setCheckbox dereferences it, so check-in state can only be drawn
     * after initButtons has run.
     */
    private View checkInButton;
    /**
     * The event being shown. loadEvent takes it from the proxy, download reads it from the
     * database and saveEvent sets it from a full server reply, so later steps see whichever
     * assignment came last.
     */
    private Event event;
    private View infoView;
    private ProfileLinearLayout profileLayout;
    private MapView mMapView;
    private GoogleMap mMap;
    private EventTripPlanReceiver mTripPlanReceiver;
    /**
     * Stays -1 until a type 1 broadcast with the trip_id_action action delivers a trip id.
     * sharedTripPlan does nothing while it is -1.
     */
    private int tripPlanId = -1;
    /**
     * True while the user counts as checked in. A tap on the check-in button uses it to choose
     * checkout or the check-in dialog, and setPeopleLayoutVisibility uses it to decide whether
     * hidden visitors are still shown.
     */
    private boolean handleCheckIn;
    /**
     * Carries badge values to the action grid adapter created in initActionView. It must exist
     * before loadEvent, because loadEvent pushes the schedule and survey badges through it.
     */
    private ActionViewObservable mActionViewObservable;

    /**
     * Tracks whether per-event location sharing is on. gpsLocationState toggles it, and the
     * service connection sets it from the stored set of allowed events.
     */
    private boolean isMyLocationEnable = false;

    /**
     * Set when the location service connects. startLocationService and stopLocationService do
     * nothing while it is null.
     */
    private SendUserLocationGeoService mService;
    /**
     * Lets onStop unbind only after a connection has been made, and not a second time.
     */
    private boolean mBound = false;

    /**
     * Obtained in onCreate before loadEvent, because loadFullEventInfo and the other loaders call
     * queue.add directly.
     */
    private RequestQueue queue;

    /**
     * A single final instance, so the object registered with EventBus in onStart is the same one
     * unregistered in onStop.
     */
    private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();

    /**
     * Set once the event marker has been drawn, so a second call to drawEventLocationOnMap adds no
     * duplicate pin. It is volatile because writes happen inside a posted UI runnable while checks
     * come from other callbacks.
     */
    private volatile boolean isDrawLocationOnMap = false;

    /**
     * Receives local broadcasts filtered on the "trip_id_action" action. Type 1 stores the trip
     * id, type 2 starts a checkout, and any other type is ignored.
     */
    private class EventTripPlanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("type")) {
                // A missing or unknown "type" falls back to NO_VALUE, which matches no case.
                switch (intent.getIntExtra("type", NO_VALUE)) {
                    case 1: {
                        String action = intent.getAction();
                        // The action is checked again so only intents of the expected action can
                        // overwrite tripPlanId. A missing trip_id extra stores -1.
                        if (!TextUtils.isEmpty(action) && action.equals("trip_id_action")) {
                            tripPlanId = intent.getIntExtra("trip_id", NO_VALUE);
                        }
                    }
                    break;

                    case 2: {
                        checkout();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Factory that records in the arguments whether the screen is opened from a tab.
     */
    public static AboutEventFragment newInstance(boolean isFromTab) {
        Bundle arg = new Bundle();
        arg.putBoolean(BOOLEAN_KEY, isFromTab);
        AboutEventFragment fragment = new AboutEventFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // fragment lifetime and not only while visible.
        IntentFilter intentFilter = new IntentFilter("trip_id_action");
        mTripPlanReceiver = new EventTripPlanReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTripPlanReceiver, intentFilter);

        // The order matters: the queue and observable must exist before loadEvent, which may send
        // a full-event request and push badges. loadSponsors and loadLocations only send requests
        // if loadEvent found an event.
        queue = RequestQueueUtil.getQueue(getActivity());
        mActionViewObservable = new ActionViewObservable();
        loadEvent();
        loadSponsors();
        loadLocations();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if needed. mBound is set only later, in
        // onServiceConnected.
        Intent intent = new Intent(getActivity(), SendUserLocationGeoService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Registration is paired with the unregister in onStop, so location and permission events
        // only arrive while the fragment is started.
        EventBus.getDefault().register(mEventBusEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded by hand. It is null until initMapView has
        // run.
        if (mMapView != null) {
            mMapView.onResume();
        }
        // The stored language is applied to the resources before loadEvent, so any view refreshed
        // after a reload uses strings in that language.
        String appLanguage = UserPreferences.getLanguage();
        changeAppLanguage(appLanguage);
        // Runs on every resume, so returning to the screen can trigger another full-event request
        // when the open event lacks a description or check-in list.
        loadEvent();
    }

    @Override
    public void onStop() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, so the flag
        // guards the call and is reset afterwards.
        if(mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }

        EventBus.getDefault().unregister(mEventBusEventListener);
        super.onStop();
    }

    /**
     * Callback this method after dismiss alert dialog
     *
     * @param message
     * @param about
     * @param interests
     */
    @Override
    public void onFinishEditDialog(String message, String about, String interests) {
        // Check-in proceeds only when the dialog returns all three values. The message value is
        // not passed to checkInUser.
        if (message != null && about != null && interests != null) {
            checkInUser(about, interests);
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // The receiver is unregistered on the same LocalBroadcastManager instance it was
        // registered on in onCreate.
        if (mTripPlanReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTripPlanReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    protected int getContentView() {
        return R.layout.new_about_event;
    }

    /**
     * Builds the whole screen from the current event. It is also called again with null after a
     * checkout reply to redraw everything. infoView is stored first because nearly every helper
     * below reads it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        infoView = getView();
        initToolbar();
        // With an event already loaded it is passed through getEvent. Otherwise loadEvent tries
        // the proxy or the intent id once more.
        if (event != null) {
            event = getEvent(event);
        } else {
            loadEvent();
        }
        // A silent payment-registration request, with needShow false. A sellable reply reveals the
        // buy button and the price range without opening any screen or toast.
        sendPlatonQuestionForm(false);
        initUserView();
        // The first visitor request asks for up to 100 users. After a full event reply,
        // loadUserList is called again with 10.
        loadUserList(100);
        if(2 == AppContract.getOneAppFlavorType(getActivity())
                && "AIESEC".equals(AppContract.getOneAppFlavorName(getActivity()))) {
            // Polls are loaded only for this app flavor
            loadPolls(String.valueOf(OneEventAppUtil.getEventId(getContext())));
        }
        // From here the order matters only so far as later steps read what earlier ones set:
        // initButtons sets checkInButton and handleCheckIn before initWidget uses handleCheckIn,
        // and initMapView must precede any marker drawing.
        initTripplanFragment();
        loadTickets();
        getTicketsInBd();
        loadEventImageTitle();
        initButtons();
        initWidget();
        initMapView();
        initActionView();
        initPeopleInfo();
        loadTaxiToEvent();
        loadTaxiFromEvent();
        makeChatNewMessagesRequest();
        initClickListeners();
        ((NestedScrollView) infoView.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        initFonts();
        initPushContainer();
    }

    /**
     * Shows locally stored tickets at once, before the server list arrives. It queries the ticket
     * rows whose event_id matches the open event.
     */
    private void getTicketsInBd() {
        try {
            if (event != null) {
                eventTicketList = new ArrayList<>(OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                        .getEventTicketsDao().queryBuilder().where().eq("event_id", event.getEventId()).query());
            }
        } catch (SQLException e) {
            // On a database error the previous list, possibly null, is kept, and the counter below
            // stays hidden.
            e.printStackTrace();
        }

        // The tickets row is revealed only for a non-empty list, with the count as its text. For
        // example, 2 stored tickets show "2".
        if(eventTicketList != null && eventTicketList.size() > 0) {
            View ticketView = infoView.findViewById(R.id.my_tickets_layout);
                ticketView.setVisibility(View.VISIBLE);
                ((TextView) ticketView.findViewById(R.id.boughtTicketCounter)).setText(String.valueOf(eventTicketList.size()));
        }
    }

    private void initTripplanFragment() {
        infoView.findViewById(R.id.TripPlanLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view wired in initClickListeners, initButtons,
        // initUserView and initPushContainer, dispatching on the view id.
        switch (v.getId()) {

            case R.id.aboutEventHeaderMyGeolocationBtn:
                gpsLocationState();
                break;

            case R.id.aboutEventHeaderMyGeolocationSizeBtn:
                openGeolocation();
                break;

            case R.id.shareTripPlanImageView:
                sharedTripPlan();
                break;

            case R.id.buyTicketButton:
                openBuyTicketsScreen();
                break;
            case R.id.user_preview_layout:
            case R.id.usersLogoList:
                openUserFragment();
                break;

            case R.id.send_push_btn:
                sendPushDialog();
                break;

            case R.id.statistic_btn:
                showStatisticBoard();
                break;

            case R.id.logoLayout:
                openEventPoster();
                break;

            case R.id.eventTime:
                addEventToCalendar();
                break;

            case R.id.checkinButton:
                // Clearing handleCheckIn here lets the next tap open the check-in dialog. Checking
                // in sets it back to true only after the dialog completes, in checkInUser.
                if (handleCheckIn) {
                    checkout();
                    handleCheckIn = false;
                } else {
                    checkIn();
                }
                break;

            case R.id.my_tickets_layout:
                openMyTicketsActivity();
                break;
        }
    }

    @Override
    public void actionItemClick(int id) {
        // Tiles in the action grid are identified by their drawable resource id, so each case
        // names the icon of the tapped tile.
        switch (id) {
            case R.drawable.news:
                openNews();
                break;
            case R.drawable.locations:
                Intent intentLocation = new Intent(getContext(), EventLocationActivity.class);
                getActivity().startActivity(intentLocation);
                break;
            case R.drawable.speakers:
                Intent intentSpeaker = new Intent(getActivity(), SpeakerActivity.class);
                startActivity(intentSpeaker);
                break;
            case R.drawable.sponsor:
                openSponsors();
                break;
            case R.drawable.twitterwall:
                openActionFragment(TwitterWallFragment.newInstance(), true);
                break;
            case R.drawable.shedule:
                openSchedule();
                break;
            case R.drawable.qr:
                // The QR scanner needs the camera. Without the grant, a headless permission
                // fragment asks for it, and a further tap opens the scanner.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    startPermissionFragment(Manifest.permission.CAMERA);
                } else {
                    openQrScan();
                }
                break;
            case R.drawable.meeting:
                Intent previewMessage = new Intent(getActivity(), MyMeetingActivity.class);
                startActivity(previewMessage);
                break;
            case R.drawable.surveys:
                openSurveys();
                break;
            case R.drawable.peoples:
                openUserFragment();
                break;
            case R.drawable.description:
                // The description screen lives in the host activity, so the call is forwarded by
                // host type. Any other host ignores the tap.
                if (getActivity() instanceof EventDetailsActivity) {
                    ((EventDetailsActivity) getActivity()).openEventDetailsDescription();
                } else if (getActivity() instanceof BaseMainActivity) {
                    ((BaseMainActivity) getActivity()).openEventDetailsDescription();
                }
                break;
            case R.drawable.chat:
                openChat();
                break;
            case R.drawable.taxi_to:
                openActionFragment(TaxiBeforeEventFragment.newInstance("TAXI EVENT BEFORE ", false), true);
                break;
            case R.drawable.taxi_from:
                openActionFragment(TaxiAfterEventFragment.newInstance("TAXI EVENT AFTER", false), true);
                break;
        }
    }

    private void openNews() {
        Intent intent = new Intent(getContext(), NewsActivity.class);
        getActivity().startActivity(intent);
    }

    private void openSponsors() {
        // If no event is open, it is loaded from the database by the app's configured event id;
        // when none is stored, the no-sponsors message shows.
        if (event == null) {
            download();
        }
        if (event == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.event_not_have_sponsors), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Reads sponsor rows saved earlier by SaveSponsorsRunnable for this event id. On
            // SQLException only the stack trace is printed and no screen or toast follows.
            List<Sponsors> sponsorList = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                    .getDao(Sponsors.class).queryBuilder().where().eq("event_id", event.getEventId()).query();

            if (sponsorList == null || sponsorList.size() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.event_not_have_sponsors), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), SponsorActivity.class);
                getActivity().startActivity(intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the sponsors reply. The sponsor tile is notified with -2 before the body is checked,
     * so it is notified even for an empty reply. A non-empty array is saved through
     * SaveSponsorsRunnable, run directly on the thread that delivered the response.
     */
    private Response.Listener<JSONArray> getSponsorSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                mActionViewObservable.notifyObservers(-2,
                        getResources().getString(R.string.event_sponsor_title));
                Log.e(getTag(), "response : " + response);
                if (response != null && response.length() != 0) {
                    EventProxy eventProxy = EventProxyUtil.getEventProxy();
                    // The event id comes from the proxy's open event and not from the fragment
                    // field, so the sponsors are stored under whatever event is open when the
                    // reply arrives.
                    Event event = eventProxy.getOpenEvent();

                    SaveSponsorsRunnable runnable = new SaveSponsorsRunnable(
                            getActivity(), response, event.getEventId());
                    runnable.run();
                }
            }
        };
    }

    @Override
    public void refreshTab() {
        initWidget();
    }

    @Override
    public void showEventUsers(final List<CheckInPeopleResponse> peopleList) {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    profileLayout.loadProfilePlaceholders(peopleList);
                }
            });
        }
    }

    @Override
    public void permissionGranted() {
        
    }

    @Override
    public void permissionDenied() {

    }

    private void drawEventLocationOnMap() {
        // The marker is drawn at most once. An event whose latitude or longitude is exactly 0.0 is
        // skipped. For example, lat 50.4 with lng 0.0 draws nothing. The method is called both
        // when the map becomes ready and after a full event reply, so whichever arrives second
        // draws the pin.
        if(!isDrawLocationOnMap) {
            if(event != null && event.getMap() != null
                    && event.getMap().getMapLat() != 0.0D && event.getMap().getMapLng() != 0.0D) {
                firstLocationBehavior(event.getMap().getMapLat(), event.getMap().getMapLng(), true);
            }
        }
    }

    private void initFonts() {
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventTitle), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventTime), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventAddress), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.usersCount), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.friendsCount), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.fromMyRegion), getActivity());
    }

    private void initClickListeners() {
        // Only the header and info views are wired here. The buttons, user list and owner buttons
        // get the listener in their own init methods.
        infoView.findViewById(R.id.logoLayout).setOnClickListener(this);
        infoView.findViewById(R.id.my_tickets_layout).setOnClickListener(this);
        infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn).setOnClickListener(this);
        infoView.findViewById(R.id.aboutEventHeaderMyGeolocationSizeBtn).setOnClickListener(this);
        infoView.findViewById(R.id.shareTripPlanImageView).setOnClickListener(this);
        infoView.findViewById(R.id.eventTime).setOnClickListener(this);
    }

    private void initPushContainer() {
        View view = getView();
        // The owner panel with the push and statistics buttons is shown only when the event
        // reports the user as its owner.
        if (view != null && event != null && event.getIsOwner()) {
            view.findViewById(R.id.owner_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.send_push_btn).setOnClickListener(this);
            view.findViewById(R.id.statistic_btn).setOnClickListener(this);
        }
    }

    private void initActionView() {
        RecyclerView actionList = (RecyclerView) infoView.findViewById(R.id.actionList);
        // Nested scrolling is disabled so the grid scrolls with the surrounding NestedScrollView
        // and not on its own. Tiles are laid out in 3 columns.
        actionList.setHasFixedSize(true);
        actionList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 3);
        actionList.setLayoutManager(lm);

        // The adapter receives the observable, so badge counts pushed through
        // mActionViewObservable reach the tiles.
        AboutEventActionAdapter eventActionAdapter = new AboutEventActionAdapter(getActivity(), this, mActionViewObservable);
        actionList.setAdapter(eventActionAdapter);
    }

    @SuppressLint({"PrivateResource"})
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) infoView.findViewById(R.id.toolBar);
        // The toolbar becomes the action bar only when the host is EventDetailsActivity. It shows
        // a back arrow tinted white with SRC_ATOP and hides the title.
        if (getActivity() instanceof EventDetailsActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                Resources res = getResources();
                Drawable upArrow = res.getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                if (upArrow != null) {
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

    private void initMapView() {
        mMapView = (MapView) infoView.findViewById(R.id.mapView);

        if (mMapView != null) {
            // MapView needs onCreate before use. Null is passed, so no saved map state is
            // restored.
            mMapView.onCreate(null);
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    drawEventLocationOnMap();
                }
            });
        }
    }

    private void initPeopleInfo() {
        // Each count is converted to a string and inserted into its localized format resource.
        if (event != null) {
            Resources resources = getActivity().getResources();

            ((TextView) infoView.findViewById(R.id.usersCount)).setText(String.format(resources.getString(R.string.visitors)
                    , String.valueOf(event.getTotalPeople()) ));
            ((TextView) infoView.findViewById(R.id.friendsCount)).setText(String.format(resources.getString(R.string.friends_event)
                    , String.valueOf(event.getFriendsCount()) ));
            ((TextView) infoView.findViewById(R.id.fromMyRegion)).setText(String.format(resources.getString(R.string.from_my_region)
                    , String.valueOf(event.getFromCityCount()) ));

            ((TextView) infoView.findViewById(R.id.eventCategory)).setText(event.getCategory());

        }
    }

    private void initUserView() {

        // The visitor strip is clickable and also opens the users screen. A total and a loading
        // state are set only when the event reports at least one visitor.
        profileLayout = (ProfileLinearLayout) infoView.findViewById(R.id.usersLogoList);
        profileLayout.setOnClickListener(this);
        if (event != null) {
            int totalPeopleCount = event.getTotalPeople();
            if(totalPeopleCount > 0) {
                profileLayout.setTotalPeople(totalPeopleCount);
                profileLayout.setIsLoading(true);
            }
        }

        ImageView shareTripPlanView = (ImageView) infoView.findViewById(R.id.shareTripPlanImageView);
        Resources resources = getActivity().getResources();
        Drawable shareDrawable = resources.getDrawable(R.drawable.share_icon);
        if(shareDrawable != null) {
            // MULTIPLY with gray darkens the share icon's own colors instead of replacing them.
            shareDrawable.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY));
            shareTripPlanView.setImageDrawable(shareDrawable);
        }
    }

    private void loadTickets() {
        if (event != null) {
            // The event id is sent as a string. The reply goes to getTicketListener, and errors go
            // to the shared error listener.
            String eventId = String.valueOf(event.getEventId());
            if (TextUtils.isEmpty(eventId)) {
                eventId = String.valueOf(event.getId());
            }
            BoughtTicketJSONRequest boughtTicketJSONRequest = new BoughtTicketJSONRequest(eventId, getTicketListener(), getErrorListener());
            queue.add(boughtTicketJSONRequest);
        }
    }

    private void loadSponsors() {
        if (event != null) {
            // The sponsors are requested in the stored app language. This runs only from onCreate,
            // so it needs loadEvent to have found an event there.
            SponsorsJSONRequest sponsorsJSONRequest = new SponsorsJSONRequest(event.getEventId(),
                    UserPreferences.getLanguage(), getSponsorSuccessListener(), getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), sponsorsJSONRequest);
        }
    }

    private void loadLocations() {
        if (event != null) {
            // Despite the variable name, this is the locations request. Its reply is saved by
            // getLocationsSuccessListener under the event captured here.
            LocationsArraysRequest sponsorsJSONRequest = new LocationsArraysRequest(event.getEventId(),
                    getLocationsSuccessListener(event), getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), sponsorsJSONRequest);
        }
    }

    private void loadEvent() {
        // Takes the open event from the shared proxy. When there is none, the activity intent may
        // carry EVENT_ID_TAG, and the event is fetched by that id. Otherwise nothing is loaded.
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        event = eventProxy.getOpenEvent();
        if (event == null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null && bundle.containsKey("EVENT_ID_TAG")) {
                long eventId = bundle.getLong("EVENT_ID_TAG");
                loadFullEventInfo(eventId);
            }
        } else {
            // handleCheckIn follows the event's "my" flag at load time.
            handleCheckIn = event.isMy();
            // Uses id when eventId is 0. For example, eventId 0 with id 57 requests event 57.
            long fullEventId = event.getEventId() == 0 ? event.getId() : event.getEventId();
            // A full fetch is made when the cached event has no description, or has one but an
            // empty or null check-in list. Only an event with both present is used without a
            // request.
            if(TextUtils.isEmpty(event.getDescription())) {
                loadFullEventInfo(fullEventId);
            } else {
                if(event.getCheckInPeopleList() == null || event.getCheckInPeopleList().size() == 0) {
                    loadFullEventInfo(fullEventId);
                }
            }

            // The schedule badge comes from the cached event and the survey badge from stored
            // polls, so both can appear before any network reply.
            setScheduleBubble();
            setSurveyBubble();
        }
    }

    private void download() {
        try {
            // Looks up the stored event whose event_id equals the app's configured event id.
            // queryForFirst leaves event null when no row matches.
            event = getHelper().getDao(Event.class).queryBuilder().where().eq("event_id", OneEventAppUtil.getEventId(getActivity())).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    private void loadTaxiToEvent() {
        if (event != null) {
            // Object type 1 fetches taxis to the event. The count goes to the taxi-to tile in
            // notifyTaxiActionView. No error listener is given, so failures show nothing.
            TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(
                    String.valueOf(event.getEventId()), String.valueOf(1), getTaxiSuccessListener(1), null);
            RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
        }
    }

    private void loadTaxiFromEvent() {
        if (event != null) {
            // Object type 0 is the taxi-from-event count, shown on the taxi-from tile.
            TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(
                    String.valueOf(event.getEventId()), String.valueOf(0), getTaxiSuccessListener(0), null);
            RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
        }
    }

    private void makeChatNewMessagesRequest() {
        // Fetches the user's chat groups to total the unread messages for the messages badge.
        GroupListRequest request = new GroupListRequest(getGroupSuccessListener(), getErrorListener());
        RequestQueueUtil.addRequest(getActivity(), request);
    }

    private void loadFullEventInfo(long eventId) {
        // The reply is parsed into an Event and handed to getSuccessEventListener, which stores it
        // and refreshes the screen.
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId, getSuccessEventListener(), getErrorListener());
        queue.add(eventJSObjRequest);
    }

    private void initButtons() {

        Button buyTicketButton = (Button) infoView.findViewById(R.id.buyTicketButton);
        checkInButton = infoView.findViewById(R.id.checkinButton);

        buyTicketButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);

        // Both button labels are bold spans across their whole text. The check-in label is also
        // upper-cased.
        String format =  getResources().getString(R.string.event_buy_btn_text);
        SpannableStringBuilder strPrice = new SpannableStringBuilder(format);
        strPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, format.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyTicketButton.setText(strPrice);

        String checkInText = getResources().getString(R.string.i_will_nbe_here).toUpperCase();
        SpannableStringBuilder strCheckIn = new SpannableStringBuilder(checkInText);
        strCheckIn.setSpan(new StyleSpan(Typeface.BOLD), 0, checkInText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setText(strCheckIn);

        // Draws the check-in state and syncs handleCheckIn with the event's "my" flag. With no
        // event both keep their previous values.
        if (event != null) {
            if (event.isMy()) {
                setCheckbox(true);
                handleCheckIn = true;
            } else {
                setCheckbox(false);
                handleCheckIn = false;
            }
        }
    }

    private void loadEventImageTitle() {
        if (event != null) {
            final ImageView eventLogo = (ImageView) infoView.findViewById(R.id.eventLogo);
            // Runs after layout so the logo view has its size. The sizes are passed along,
            // although only the URL decides what is loaded.
            eventLogo.post(new Runnable() {
                @Override
                public void run() {
                    int height = eventLogo.getHeight();
                    int width = eventLogo.getWidth();

                    // A fixed placeholder image address. A logo equal to it is treated as missing,
                    // so the bundled no-image drawable is used instead.
                    String noImageEventURL = "http://api.eventplatform.example/media/events/no-image-event.jpg";
                    String logoUrl = null;

                    if(!TextUtils.isEmpty(event.getLogoSmallUrl()) && !event.getLogoSmallUrl().equals(noImageEventURL)) {
                        logoUrl = event.getLogoSmallUrl();
                    }

                    // The big logo is checked after the small one, so when both are valid the big
                    // URL wins.
                    if(!TextUtils.isEmpty(event.getLogoBigUrl()) && !event.getLogoBigUrl().equals(noImageEventURL)) {
                        logoUrl = event.getLogoBigUrl();
                    }
                    loadLogoImage(getActivity(), eventLogo, logoUrl, height, width);
                }
            });

            ((TextView) infoView.findViewById(R.id.eventTitle)).setText(event.getName());
        }
    }

    private void loadLogoImage(Context context, ImageView view, String url, int height, int width) {
        // Picasso loads a non-empty URL into the view. A null or empty URL shows the bundled
        // no-image drawable.
        if(!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(view);
        } else {
            view.setImageResource(R.drawable.no_image_event);
        }
    }

    private void loadUserList(int limit) {
        // Visitors are requested only when the event shows them publicly or the user is checked
        // in. They are requested from offset 0, up to the given limit.
        if (event != null && (event.isShowVisitors() || event.isMy())) {
            // With no visitors there is nothing to request, and the visitor count is passed as 0
            // to setCurrent.
            if (event.getTotalPeople() > 0) {
                int userShift = 0;
                EventPeopleListJSONRequest jsObjRequest = new EventPeopleListJSONRequest(event.getEventId(), userShift, limit, getSuccessUserListListener(), getErrorUser());
                queue.add(jsObjRequest);
            } else {
                setCurrent(0);
            }
        }
    }

    private void loadPolls(String eventId) {
        // Fetches the polls for the event. getSuccessPollListener then requests answers for each
        // poll.
        PollsRequest pollsRequest = new PollsRequest(eventId, getSuccessPollListener(eventId), getErrorListener());
        queue.add(pollsRequest);
    }

    private void initWidget() {
        // Guards against refreshTab arriving before the view exists or before any event is loaded.
        if ((event != null) && (infoView != null)) {
            initPlaceInfo(event);
            initCalendarInfo(event);
            setPeopleLayoutVisibility(event);
        }
    }

    private void setPeopleLayoutVisibility(Event event) {
        // Hidden visitors for a user who is not checked in show the hint instead of the list.
        // Otherwise a visitor count of 0 hides the whole people section, and any other count shows
        // it. In both of those cases the hint is hidden.
        if (!event.isShowVisitors() && !handleCheckIn) {
            infoView.findViewById(R.id.usersLogoList).setVisibility(View.GONE);
            infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.VISIBLE);
        } else {
            if (event.getTotalPeople() == 0) {
                infoView.findViewById(R.id.aboutEventPeopleLayout).setVisibility(View.GONE);
                infoView.findViewById(R.id.aboutEventPeopleLayoutDivider).setVisibility(View.GONE);
                infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.GONE);
            } else {
                infoView.findViewById(R.id.aboutEventPeopleLayout).setVisibility(View.VISIBLE);
                infoView.findViewById(R.id.aboutEventPeopleLayoutDivider).setVisibility(View.VISIBLE);
                infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.GONE);
            }
        }
    }

    private void initPlaceInfo(Event event) {
        // An empty address keeps the layout's default text instead of clearing it.
        if (!TextUtils.isEmpty(event.getAddress())) {
           ((TextView) infoView.findViewById(R.id.eventAddress)).setText(event.getAddress());
        }
    }

    private void checkIn() {
        // Check-in completes later, in onFinishEditDialog. Cancelling the dialog only resets the
        // checkbox, and handleCheckIn stays false.
        FragmentManager fm = getFragmentManager();
        CheckinFragmentDialog newFragment = CheckinFragmentDialog.newInstance(this);
        newFragment.show(fm, "dialog");
        newFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setCheckbox(false);
            }
        });
    }

    private void setCheckbox(boolean state) {
        // The checkbox, button background and text color change together, so the control always
        // shows one of two complete styles.
        if (state) {
            ((CheckBox) checkInButton.findViewById(R.id.cbCheckin)).setChecked(state);
            checkInButton.setBackgroundResource(R.drawable.btn_checkin_event);
            ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setTextColor(getResources().getColor(android.R.color.white));
        } else {
            ((CheckBox) checkInButton.findViewById(R.id.cbCheckin)).setChecked(state);
            checkInButton.setBackgroundResource(R.drawable.btn_checout_event);
            ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setTextColor(getResources().getColor(R.color.button_blue_state_disable));
        }
    }

    private void initCalendarInfo(Event event) {
        if (event != null) {
            // The event stores seconds, while Date expects milliseconds. For example, 3600 becomes
            // 3,600,000. An end date of 0 means none, and only the start is shown.
            long startMillis = event.getStartDate() * 1000L;
            boolean hasEndDate = event.getEndDate() != 0L;
                long endMillis = event.getEndDate() * 1000L;

            Date startDate = new Date(startMillis);
            String startDateString = DateFormatUtil.getHmmDdMmmYyyy().format(startDate);

            Date endDate = new Date(endMillis);
            String endDateString = DateFormatUtil.getHmmDdMmmYyyy().format(endDate);

            ((TextView) infoView.findViewById(R.id.eventTime)).setText(
                    setDate(hasEndDate, startDateString, endDateString));
        }
    }

    private String setDate(boolean isEndDataExist, String startDateString, String endDateString) {
        // For example, "start - end" when an end date exists, or the start string alone when it
        // does not.
        return isEndDataExist ? String.format("%s - %s", startDateString, endDateString) : startDateString;
    }

    private void sharedTripPlan() {
        // Sharing works only once a check-in broadcast has supplied a trip id. The text holds the
        // event name and a link built from the event id and the user's profile id.
        if (tripPlanId != -1) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_trip) + " "
                    + event.getName() + "\n"
                    + String.format("http://eventsite.example/events/%s/users/%s", event.getId(), ProfileUtil.getProfile().getId()));
            startActivity(Intent.createChooser(intent, "Share link"));
        }
    }

    private void openGeolocation() {
        // Opening the location screen requires check-in. Otherwise a toast says there is no
        // check-in.
        if (!event.isMy()) {
            Toast.makeText(getActivity(), getString(R.string.checkin_not_exists), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), EventUserLocationActivity.class);
            intent.putExtra("EVENT_ID", event.getEventId());
            startActivity(intent);
        }
    }

    private void openBuyTicketsScreen() {
        // The same registration request as the silent one in initView, but with needShow true, so
        // its reply may open screens and toasts.
        sendPlatonQuestionForm(true);
    }

    private void sendPlatonQuestionForm(boolean needShow) {
        if (event != null) {
            // The payment registration uses the event's id field, not eventId. Its reply handling
            // depends on needShow.
            PlatonRegisterRequest request = new PlatonRegisterRequest(event.getId(),
                    getSuccessQuestionRequest(needShow), getErrorListener());
            queue.add(request);
        }
    }

    private void showHallOrTicketDialog() {
        // Both buttons only dismiss the dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.hall_or_ticket_dialog);
        dialog.setTitle("Title...");

        LinearLayout dialogButtonShowHall = (LinearLayout) dialog.findViewById(R.id.showHallButton);
        // if button is clicked, close the custom dialog
        dialogButtonShowHall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout dialogButtonBuyTicket = (LinearLayout) dialog.findViewById(R.id.buyTicketButton);
        // if button is clicked, close the custom dialog
        dialogButtonBuyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private Response.Listener<JSONObject> getSuccessQuestionRequest(final boolean needShow) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing status or tickets field counts as no tickets on sale. The toast
                // appears only for a user-started request.
                if (response != null && !response.isNull("status")) {
                    if (!response.isNull("tickets")) {
                        try {
                            int status = response.getInt("status");
                            JSONArray tickets = response.getJSONArray("tickets");
                            // A reply that has tickets but no coupons array throws here, and the
                            // exception is only logged.
                            JSONArray coupons = response.getJSONArray("coupons");
                            // Status 0 means sales are not offered, 2 sold out, 3 stopped and 4
                            // coming soon. Each shows its message only when needShow is true.
                            // Status 1 is the selling case.
                            switch (status) {
                                case 0:
                                    makeToast(R.string.we_dont_sell_ticket, needShow);
                                    break;
                                case 1:
                                    // With nothing to sell and a hall set, a user tap opens the
                                    // hall page in a browser. A silent request, or an event
                                    // without a hall, gets the no-tickets message.
                                    if (tickets.length() == 0 && coupons.length() == 0) {
                                        if (event.getHallId() != 0 && needShow) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://eventsite.example/ru/site/hallWidget/"
                                                            + event.getId()
                                                            + "?bg_color=transparent&caption=&target=_top&lang=ru&tickets_type=&frame=tickets_iframe_0&tickets=#https%3A%2F%2Fdev.eventsite.example%2Fru%2Fevents%2F" + event.getId())));
                                        } else {
                                            makeToast(R.string.no_ticket_for_sold, needShow);
                                        }
                                    } else {
                                        // Sellable tickets always reveal the buy button. A user
                                        // tap while attached opens the payment screen. Otherwise
                                        // the price range is shown.
                                        Button buyTicketButton = (Button) infoView.findViewById(R.id.buyTicketButton);
                                        buyTicketButton.setVisibility(View.VISIBLE);
                                        if (needShow && isAdded()) {
                                            Intent intent = new Intent(getActivity(), PlatonActivity.class);
                                            startActivity(intent);
                                        } else {
                                            ticketsPrice(tickets);
                                        }
                                    }
                                    break;
                                case 2:
                                    makeToast(R.string.all_ticket_sold, needShow);
                                    break;
                                case 3:
                                    makeToast(R.string.stop_selling, needShow);
                                    break;
                                case 4:
                                    makeToast(R.string.well_be_soon, needShow);
                                    break;
                            }
                        } catch (JSONException e) {
                            L.e("getSuccessQuestionRequest : " + e);
                        }
                    } else {
                        makeToast(R.string.no_ticket_for_sold, needShow);
                    }
                } else {
                    makeToast(R.string.no_ticket_for_sold, needShow);
                }
            }
        };
    }

    private Response.Listener<JSONObject> getTaxiSuccessListener(final int taxiType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without a count keeps 0, so the tile is still notified.
                int count = 0;
                try {
                    count = response.getInt("count");
                } catch (JSONException e) {
                    L.e(e.toString());
                }
                notifyTaxiActionView(count, taxiType);
            }
        };
    }

    private void notifyTaxiActionView(int count, int taxiType) {
        // Type 1 updates the taxi-to tile and type 0 the taxi-from tile. Any other type is
        // ignored.
        if (taxiType == 1) {
            mActionViewObservable.notifyObservers(count, getResources().getString(R.string.event_action_title_taxi_to));
        } else if (taxiType == 0) {
            mActionViewObservable.notifyObservers(count, getResources().getString(R.string.event_action_title_taxi_from));
        }
    }

    private void ticketsPrice(JSONArray tickets) {
        int size = tickets.length();
        // A TreeSet sorts the prices and drops repeats. For example, prices 300, 100 and 300
        // become {100, 300}. A ticket without a price is logged and skipped.
        Set<Integer> integerSet = new TreeSet<>();

        for (int position = 0; size > position; position++) {
            try {
                int price = tickets.getJSONObject(position).getInt("price");
                integerSet.add(price);
            } catch (JSONException e) {
                L.e(e.toString());
            }
        }

        if (integerSet.size() != 0) {
            StringBuilder builder = new StringBuilder();
            // The lowest price always appears. A second, highest value is added only when the
            // prices differ. For example, {100, 300} gives "100 - 300", and {100} gives "100".
            int firsPrice = Iterables.getFirst(integerSet, 1);
            builder.append(firsPrice);

            if (integerSet.size() > 1) {
                int lastPrice = Iterables.getLast(integerSet);
                builder.append(" - ");
                builder.append(lastPrice);
            }

            // The currency is appended after a space when known, for example "100 - 300" plus the
            // event's currency. The cost view is revealed only while the fragment has a view.
            if (getView() != null) {
                if(event != null && !TextUtils.isEmpty(event.getCurrency())) {
                    builder.append(" ");
                    builder.append(event.getCurrency());
                }

                getView().findViewById(R.id.eventCost).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.eventCost)).setText(builder.toString());
            }
        }
    }

    private void makeToast(int idRes, boolean needShow) {
        // Toasts are suppressed for silent requests and when the fragment is no longer attached to
        // an activity.
        if (isAdded() && needShow) {
            Toast.makeText(getActivity(), idRes, Toast.LENGTH_SHORT).show();
        }
    }

    private void openMyTicketsActivity() {
        Bundle bundle = new Bundle();
        // The host activity must implement INavigationFragments, or the cast fails. The ticket
        // list is passed even when it is still null.
        bundle.putSerializable("EVENT_TICKET_TAG", eventTicketList);
        ((INavigationFragments) getActivity()).addFragment(MyBoughtTicketsFragment.newInstance(bundle), true);
    }

    private void openEventPoster() {
        if (event != null) {
            Intent intent = new Intent(getActivity(), EventPosterActivity.class);
            String logo = "";
            // The big logo is preferred over the small one. With neither, the tap does nothing.
            if (!TextUtils.isEmpty(event.getLogoBigUrl())) {
                logo = event.getLogoBigUrl();
            } else if (!TextUtils.isEmpty(event.getLogoSmallUrl())) {
                logo = event.getLogoSmallUrl();
            }
            if (!TextUtils.isEmpty(logo)) {
                intent.putExtra("EVENT_POSTER_TAG", logo);
                startActivity(intent);
            }
        }
    }


    private void addEventToCalendar() {
        // ACTION_EDIT with the calendar event item type opens a calendar editor prefilled with the
        // title, description and times.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.getName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        // Both calendar extras expect milliseconds, so the second-based fields are scaled by 1000.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate() * 1000L);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate() * 1000L);
        startActivity(intent);
    }

    private void openUserFragment() {
        Intent intent = new Intent(getActivity(), UserEventTabActivity.class);
        // The whole event object is passed to the users screen under EVENT_TAG.
        intent.putExtra("EVENT_TAG", event);
        startActivity(intent);
    }

    private void checkout() {
        if (event != null) {
            // Uses id when eventId is 0, then narrows it to int for the removal request.
            long eventId = event.getEventId() == 0 ? event.getId() : event.getEventId();

            RemoveEventCheckinJSONRequest jsObjRequest = new RemoveEventCheckinJSONRequest((int) eventId, getSuccessCheckInListener(), getErrorListener());
            queue.add(jsObjRequest);
            // The local model and its stored row are updated right away, without waiting for the
            // server reply. The visitor count and the "my" flag change even if the removal request
            // later fails.
            new UpdateEvent(getActivity(), event, false).start();
            event.setTotalPeople(event.getTotalPeople() - 1);
            event.setMy(false);
            setCheckbox(false);
        }
    }

    private void gpsLocationState() {
        // Each tap flips sharing. The header style and the service's per-event updates change
        // together, so the look matches the state.
        if(!isMyLocationEnable) {
            isMyLocationEnable = true;
            setLocationOnStyle();
            startLocationService();
        } else {
            isMyLocationEnable = false;
            setLocationOffStyle();
            stopLocationService();
        }
    }

    private void setScheduleBubble() {
        // -2 is pushed with the agenda title when the event has a non-empty schedule.
        if(isHaveSchedule()) {
            mActionViewObservable.notifyObservers(-2,
                    getResources().getString(R.string.event_action_title_agenda));
        }
    }

    private void openSchedule() {
        if(isHaveSchedule()) {
            // The schedule ids are copied into an ArrayList because the intent extra takes an
            // ArrayList of integers.
            Integer[] integers = event.getSchedule();
            int size = integers.length;
            ArrayList<Integer> listEventIds = new ArrayList<>(size);
            listEventIds.addAll(Arrays.asList(integers).subList(0, size));

            Intent previewMessage = new Intent(getActivity(), NewEventScheduleActivity.class);
            previewMessage.putIntegerArrayListExtra("extra.schedule.ids", listEventIds);
            previewMessage.putExtra("extra.event.id", event.getEventId());
            startActivity(previewMessage);
        } else {
            // Duration 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), R.string.event_without_schedule_, 1).show();
        }
    }

    private boolean isHaveSchedule() {
        // True only for a loaded event whose schedule array exists and has at least one entry.
        return event != null
                && event.getSchedule() != null
                && event.getSchedule().length != 0;
    }

    private Response.Listener<JSONArray> getSuccessUserListListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if(isAdded()) {
                    // Parsing and saving run on a pool thread. The runnable gets this fragment as
                    // its ShowEventUsersListener and later calls showEventUsers with the people
                    // list.
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(new SaveCheckInPeopleRunnable(event, response, getActivity(), AboutEventFragment.this));
                }
            }
        };
    }

    private Response.Listener<JSONArray> getSuccessPollListener(final String eventId) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The array is parsed into Poll objects through Gson. A malformed body is
                    // caught below and only logged, so no answer requests are sent.
                    List<Poll> result = GsonUtils.getGson().fromJson(response.toString(),
                            new TypeToken<List<Poll>>() {
                            }.getType());

                    // Each poll is tagged with the event id, then given its own answers request
                    // from offset 0. N polls lead to N more requests.
                    for (Poll p : result) {
                        p.setEventId(eventId);
                        PollsAnswersRequest pollsAnswersRequest =
                                new PollsAnswersRequest(0, eventId, String.valueOf(p.getPollId()),
                                        getSuccessPollAnswerListener(p), getErrorListener());
                        queue.add(pollsAnswersRequest);
                    }
                } catch (JsonParseException e) {
                    L.e("getSuccessPollListener : " + response);
                }
            }
        };
    }

    private Response.Listener<JSONArray> getSuccessPollAnswerListener(final Poll poll) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (isAdded()) {
                    // The poll and its answers are saved on a pool thread, and only while the
                    // fragment is attached.
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(new SavePollAnswerRunnable(getActivity(), poll, response));
                }
            }
        };
    }

    private Response.Listener<JSONObject> getSuccessCheckInListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e("response : " + response);
                // After a successful checkout the whole screen is rebuilt by initView, which
                // re-reads the event and sends every request again.
                initView(null);
            }
        };
    }

    private void checkInUser(String about, String interests) {
        // Uses id when eventId is 0. The app id is parsed from a string resource and must be
        // numeric, or parseInt throws.
        long eventId = event.getEventId() == 0 ? event.getId() : event.getEventId();
        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) eventId,
                Integer.parseInt(getResources().getString(R.string.app_id)),
                about, interests,
                getSuccessCheckinListener(),
                getErrorListener());
        queue.add(jsObjRequest);
        // The visitor count, "my" flag and handleCheckIn change as soon as the request is queued.
        // The checkbox turns on only when the reply arrives.
        event.setTotalPeople(event.getTotalPeople() + 1);
        event.setMy(true);
        handleCheckIn = true;
    }

    private Response.Listener<JSONObject> getSuccessCheckinListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(getTag(), "response : " + response);

                // Both ids stay -1 if missing. getInt throws at the first missing field, so a
                // missing trip_id also leaves checkInId at -1.
                int tripId = -1;
                int checkInId = -1;
                try {
                    tripId = response.getInt("trip_id");
                    checkInId = response.getInt("checkin_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Broadcasts the new trip and check-in ids locally with type 1 and action extra 0,
                // then marks the check-in control as on.
                Intent intent = new Intent("trip_id");
                intent.putExtra("action", 0);
                intent.putExtra("trip_id", tripId);
                intent.putExtra("checkin_id", checkInId);
                intent.putExtra("type", 1);

                LocalBroadcastManager caster = LocalBroadcastManager.getInstance(getContext());
                caster.sendBroadcast(intent);
                setCheckbox(true);
            }
        };
    }

    private VolleySuccessListener<Event, JSONObject> getSuccessEventListener() {
        return new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                Log.v(getTag(), "Event response : " + event);
                // The event is stored first, so every render step below reads the new event. The
                // steps run only while attached, because they touch views and resources.
                saveEvent(event);
                if (isAdded()) {
                    initUserView();
                    initPeopleInfo();
                    // Fewer visitors are requested here than the 100 used in initView.
                    loadUserList(10);
                    loadPolls(String.valueOf(event.getEventId()));
                    loadEventImageTitle();
                    initButtons();
                    initWidget();
                    drawEventLocationOnMap();
                    initTwitterWall();
                    initPushContainer();
                    loadTaxiToEvent();
                    loadTaxiFromEvent();
                    makeChatNewMessagesRequest();
                }
            }
        };
    }

    private void initTwitterWall() {
        // Posts EventLoaded on the default EventBus for subscribers that wait for the full event
        // data.
        EventBus.getDefault().post(new EventLoaded());
    }

    private void firstLocationBehavior(double lat, double lng, final boolean isEventPlace) {
        // Needs both an attached fragment and a ready map. The work is posted to the UI thread
        // because callers include EventBus background delivery.
        if (isAdded() && mMap != null) {
            final double finalLatitude = lat;
            final double finalLongitude = lng;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LatLng latLng = new LatLng(finalLatitude, finalLongitude);

                    // Only the event place gets a pin, titled with the event name. The user's
                    // first fix only moves the camera.
                    if(isEventPlace) {
                        mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(event.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));

                        isDrawLocationOnMap = true;
                    }

                    // The camera is centered on the point at zoom 15, without animation.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }

    private void setLocationOnStyle() {
        if(isAdded()) {
            // The "on" style has white text, a checked box and the main app color as background.
            Resources res = getResources();
            ((TextView)infoView.findViewById(R.id.aboutEventHeaderMyGeolocationTextView))
                    .setTextColor(res.getColor(R.color.white));
            ((ImageView)infoView.findViewById(R.id.aboutEventHeaderCheckBoxImageView))
                    .setImageDrawable(res.getDrawable(R.drawable.checkbox_checked));
            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundColor(res.getColor(R.color.main_app_color));
        }
    }

    private void setLocationOffStyle() {
        if(isAdded()) {
            // The "off" style sets the main color as background and then replaces it with the
            // checkout drawable. The last call decides what is shown.
            Resources res = getResources();

            ((TextView)infoView.findViewById(R.id.aboutEventHeaderMyGeolocationTextView))
                    .setTextColor(res.getColor(R.color.main_app_color));

            ((ImageView)infoView.findViewById(R.id.aboutEventHeaderCheckBoxImageView))
                    .setImageDrawable(res.getDrawable(R.drawable.checkbox_unchecked));

            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundColor(res.getColor(R.color.main_app_color));

            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundDrawable(res.getDrawable(R.drawable.btn_checout_event));
        }
    }

    private void startLocationService() {
        // Both calls are keyed by the event's id field and do nothing until the service is
        // connected and an event is loaded.
        if (mService != null && event != null) {
            mService.startLocationUpdates(event.getId());
        }
    }

    private void stopLocationService() {
        if (mService != null && event != null) {
            mService.stopLocationUpdates(event.getId());
        }
    }

    private void saveEvent(Event event) {
        // Makes the loaded event the proxy's open event and appends it to the last-found list,
        // which is created when absent. The event is appended even if already present.
        EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        proxy.setOpenEvent(event);
        List<Event> events = proxy.getLastFoundedEvent();
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);
        proxy.setLastFoundedEvent(events);
        this.event = event;

        // The event row is written on a pool thread, so the database is updated after the screen
        // has moved on.
        ExecutorServiceUtil.getCachedThreadPoolService().execute(
                new SaveEventRunnable(event, getHelper()));
    }

    private Response.Listener<JSONArray> getTicketListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Any ticket reply ends the visitor strip's loading state.
                profileLayout.setIsLoading(false);

                eventTicketList = GsonUtils.getGson().fromJson(response.toString(),
                        new TypeToken<List<EventTicket>>() {
                        }.getType());

                // Only a non-empty list shows the counter and is written to the database. An empty
                // reply leaves the row as it was.
                if (eventTicketList.size() > 0) {
                    View ticketView = infoView.findViewById(R.id.my_tickets_layout);
                    ticketView.setVisibility(View.VISIBLE);
                    ((TextView) ticketView.findViewById(R.id.boughtTicketCounter)).setText(String.valueOf(eventTicketList.size()));

                    ExecutorServiceUtil.getCachedThreadPoolService().execute(
                            new SaveTicketsThread(getActivity(), event.getEventId(), eventTicketList));
                }
            }
        };
    }

    private Response.ErrorListener getErrorUser() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // When the visitor request fails, the check-in people cached in the event are
                // shown instead, if any.
                if (infoView != null && event != null && event.getCheckInPeopleList() != null) {
                    profileLayout.loadProfilePlaceholders(event.getCheckInPeopleList());
                }

            }
        };
    }

    private Response.Listener<JSONArray> getLocationsSuccessListener(final Event event) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                L.e("response : " + response);

                // Empty replies are ignored. A non-empty array is saved on a pool thread under the
                // event captured at request time.
                if (response != null && response.length() != 0) {
                    SaveLocationsRunnable runnable = new SaveLocationsRunnable(
                            getActivity(), response, event.getEventId());

                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    private Response.Listener<JSONObject> getGroupSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e("response : " + response);
                if (response != null && response.length() != 0) {
                    try {
                        final String messages = response.getJSONArray("groups").toString();
                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        // Groups need ChatGroupDeserialization, so a dedicated Gson instance is
                        // built for this parse.
                        gsonBuilder.registerTypeAdapter(Group.class, new ChatGroupDeserialization());
                        final Gson gson = gsonBuilder.create();
                        List<Group> groupList = gson.fromJson(messages, new com.google.common.reflect.TypeToken<List<Group>>(){}.getType());
                        // A single-thread pool runs group saves one after another. The unread
                        // count is totalled on this thread at the same time.
                        ExecutorServiceUtil.getSingleThreadPoolService().submit(new SaveGroupRunnable(groupList, getActivity()));
                        // The unread counts of all groups are summed. For example, groups with 2
                        // and 3 new messages give 5. The badge is pushed only for a non-zero total
                        // while attached.
                        int newMessagesCount = 0;
                        for (Group group : groupList) {
                            newMessagesCount += group.getNewMessage();
                        }
                        if (newMessagesCount != 0) {
                            if (isAdded()) {
                                mActionViewObservable.notifyObservers(newMessagesCount,
                                        getResources().getString(R.string.event_action_title_messages));
                            }
                        }
                    } catch (JSONException e) {
                        L.e(e.toString());
                    }
                }
            }
        };
    }

    private void openChat() {
        Intent intent = new Intent(getActivity(), ChatGroupActivity.class);
        startActivity(intent);
    }

    private void setSurveyBubble() {
        try {
            if (event != null) {
                // Counts polls stored locally for the event, which are written earlier by the poll
                // runnables. Any positive count becomes the survey badge, and database errors are
                // ignored.
                long count = getHelper().getDao(Poll.class).queryBuilder()
                        .where().eq("event_id", event.getEventId()).countOf();

                if (event != null && count > 0) {
                    mActionViewObservable.notifyObservers((int)count,
                            getResources().getString(R.string.event_action_title_surveys));
                }
            }
        } catch (SQLException e) {
        }
    }

    private void openSurveys() {
        try {
            // Opens the survey screen only when stored polls exist. A count of zero and a database
            // error both show the no-surveys toast.
            long count = getHelper().getDao(Poll.class).queryBuilder()
                    .where().eq("event_id", event.getEventId()).countOf();
            if (count == 0) {
                Toast.makeText(getActivity(), R.string.no_surveys, Toast.LENGTH_SHORT).show();
            } else {
                getActivity().startActivity(new Intent(getActivity(), SurveyActivity.class));
            }
        } catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.no_surveys, Toast.LENGTH_SHORT).show();
        }
    }

    private void openActionFragment(Fragment fragment, boolean isAddToStack) {
        // Child screens are added through the host's addFragment. A host of any other type ignores
        // the request.
        if (getActivity() instanceof EventDetailsActivity) {
            ((EventDetailsActivity) getActivity()).addFragment(fragment, isAddToStack);
        } else if (getActivity() instanceof BaseMainActivity) {
            ((BaseMainActivity) getActivity()).addFragment(fragment, isAddToStack);
        }
    }

    private void openQrScan() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivity(intent);
    }

    private void startPermissionFragment(String permission) {
        // A headless fragment added to the child fragment manager asks for the permission named
        // under "PERMISSION NAME", and reports back through this fragment's permission callbacks.
        PermissionRequestFragment permissionFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        permissionFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(permissionFragment, PermissionRequestFragment.FRAGMENT_TAG).commit();
    }

    /**
     * Set up when the fragment is built and used by onStart and onStop to bind and unbind the
     * location service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the location service; take its instance from the binder
            SendUserLocationGeoService.SendPassengersLocationBinder binder = (SendUserLocationGeoService.SendPassengersLocationBinder) service;
            mService = binder.getService();
            // Location updates start with id 0 on every connection. Per-event sharing is then
            // switched on or off depending on whether this event's id is in the stored set of
            // allowed events.
            mService.startLocationUpdates(0L);
            Set<String> allowLocation = UserPreferences.getAllowedLocationEvent();
            if(event != null && allowLocation != null && allowLocation.contains(String.valueOf(event.getEventId()))) {
                isMyLocationEnable = true;
                setLocationOnStyle();
                startLocationService();
            } else {
                isMyLocationEnable = false;
                setLocationOffStyle();
                stopLocationService();
            }
            // mBound is set last, so onStop unbinds only after this setup has finished.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    /**
     * Subscriber registered with the default EventBus. The method names choose the delivery thread
     * under EventBus's naming convention.
     */
    public class EventBusEventListener {

        private boolean isFirstLocation = false;

        /**
         * Delivered on a background thread. The first fix after subscription centers the camera
         * once. Every fix, the first included, is drawn by ShowMyLocationRunnable on a pool
         * thread, and fixes are ignored until the map is ready.
         */
        public void onEventBackgroundThread(LocationEvent event) {
            if(mMap != null) {
                if(!isFirstLocation) {
                    firstLocationBehavior(event.getLocation().getLatitude(), event.getLocation().getLongitude(), false);
                    isFirstLocation = true;
                }
                ShowMyLocationRunnable showMyLocationRunnable = new ShowMyLocationRunnable(mMap, event.getLocation(), getActivity());
                ExecutorServiceUtil.getCachedThreadPoolService().execute(showMyLocationRunnable);
            }
        }

        /**
         * The "onEventMainThread" naming makes EventBus deliver this on the UI thread, which the
         * child fragment transaction needs. The event names the permission to ask for.
         */
        public void onEventMainThread(PermissionRequestEvent event) {
            startPermissionFragment(event.getPermission());
        }

    }

    private void changeAppLanguage(String code) {
        // Sets the JVM default locale and pushes a new configuration into this fragment's
        // resources, so later string lookups use the language code.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private void showStatisticBoard() {
        // Opens the payments statistics page in a browser. Only owners see this button.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://eventsite.example/payments/charges"));
        getActivity().startActivity(browserIntent);
    }

    private void sendPushDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("Enter text");
        // Input is capped at 300 characters. On Ok, the text is trimmed, and an empty message or a
        // missing event sends nothing.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String message = input.getText().toString().trim();
                if(!message.isEmpty() && event != null) {
                    sendPush(message, event.getEventId());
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

    private void sendPush(String message, long id) {
        // Sends the message for the event id with the numeric app id from resources. Success shows
        // a toast. On failure, only a present response body is logged.
        SendPushRequest pushRequest = new SendPushRequest(
                String.valueOf(id),
                message,
                Integer.parseInt(getString(R.string.app_id)),
                    new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Toast.makeText(getActivity(), "Message send", Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;

                    if (networkResponse != null && networkResponse.data != null) {
                        L.d(new String(networkResponse.data));
                    }
                }
            }
        );
        RequestQueueUtil.addRequest(getActivity(), pushRequest);
    }
}
