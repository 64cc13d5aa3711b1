/*
 * Shows and edits the trip plan for the open event: a list of event, hotel, transport and taxi
 * rows held in a TripPlanAdapter, loaded from the server and changed through popup menus, a
 * check-in dialog and TripPlanActivity results. initView and every onResume read the open event
 * from the event proxy, request the plan for the current profile, and attach a new adapter to the
 * list view. Add and edit actions are routed by row type code (1 event, 2 hotel, 3 transport, 5
 * taxi), and results return through onActivityResult. The tripId field is shared state: NO_VALUE
 * until a server response supplies it, and each time a response sets it the id is sent out as a
 * broadcast with the TRIP_ID_ACTION action.
 */
package org.brirelia.activities.event.fragment.tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.api.RemoveEventCheckinJSONRequest;
import org.brirelia.activities.event.checkin.dialog.CheckinDialogListener;
import org.brirelia.activities.event.checkin.dialog.CheckinFragmentDialog;
import org.brirelia.activities.event.fragment.BaseFragment;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.RatingPassengersFragment;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.tripplan.GetTripPlanRequest;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.api.CreateTripPlanRequest;
import org.brirelia.tripplan.api.RemoveTripPlanItemReqest;
import org.brirelia.tripplan.api.UpdateTripPlanRequest;
import org.brirelia.tripplan.model.ITripTaxi;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.utils.L;

/**
 * Acts as the adapter's add and edit listener and as the check-in dialog's listener, so all row
 * actions and dialog results end up in this class.
 */
public class EventTripPlanFragment extends BaseFragment implements EventRefreshTabListener,
        TripPlanAdapter.AddTripItemListener, TripPlanAdapter.EditTripItemListener, CheckinDialogListener {

    /**
     * Used in three roles: the intent extra key for the trip id, the JSON key read from server
     * responses, and the action of the local filter that checkinReciver listens on.
     */
    public static final String TRIP_ID_NAME = "trip_id";
    /**
     * JSON key of the nested object that holds the before and after taxis of a trip element.
     */
    private static final String TAXI = "taxi";
    public static final String TRIP_ID_ACTION = "trip_id_action";
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String IS_TRIP = "is_tripplan";
    public static final String ELEMENTS = "elements";
    public static final String BEFORE = "before";
    public static final String AFTER = "after";
    public static final int TRIP_ACTION_ADD_TRIP_ID = 0;
    public static final String TRIP_ACTION_RELOAD = "reload_trip_plan";
    /**
     * Sentinel for "no trip plan yet"; updateTripPlan checks tripId against it to choose between
     * creating a plan and updating one.
     */
    private static final int NO_VALUE = -1;
    public static final String UPDATE_TRIP = "update_trip";
    public static final String POSITION = "POSITION";
    /**
     * Sent as the broadcast type after a check-in or a new plan; it has the same value as
     * TYPE_BROADCAST_CREATE_TRIP.
     */
    static final int EVENT_TYPE = 1;
    public static final String CHECKIN_RECIVER = "CHECKIN RECIVER";
    public static final String SHARE_TRIP_PLAN_URL = "http://tripshare.example/events/%s/users/%s";
    public static final String IS_BEFORE = "isBefore";
    public static final String FROM_CHECKIN = "fromCheckin";
    public static final int TRIP_PLAN_TAXI = 412;
    public static final String CHECKIN_ID_NAME = "checkinId";
    public static final String IS_TAXI_BEFORE = "isTaxiBefore";
    public static final String TRIP_TAXI = "TRIP TAXI";
    public static final String PARENT_TYPE = "PARENT TYPE";
    /**
     * Same string as TYPE, but used only as the extra key for the broadcast type.
     */
    public static final String KEY_TYPE_TRIP_BROADCAST = "type";
    public static final String BROADCAST_ACTION = "org.brirelia.activities.event.fragment.tab";
    private RequestQueue queue;
    private TripPlanAdapter adapter;
    /**
     * Server id of this user's trip plan for the event. It is set by the check-in, create-plan and
     * get-plan responses and by checkinReciver.
     */
    private int tripId = NO_VALUE;
    /**
     * Open event from the event proxy, refreshed by loadEventInfo. Most methods dereference it
     * without a null check.
     */
    private Event event;
    private TripPlanHotel tripPlanHotel;
    /**
     * Set by handleTransport while parsing, and by openTripItem just before openTransport reads
     * it.
     */
    private TripPlanTransport tripPlanTransport;

    private int checkinEventId = -1;
    /**
     * Obtained in onResume, so onPause and the unregister step in onResume depend on onResume
     * having run before.
     */
    private LocalBroadcastManager manager;
    private BroadcastReceiver reloadTripPlanReceiver;
    /**
     * Values for the KEY_TYPE_TRIP_BROADCAST extra. The create value is also sent after a fetched
     * plan, and the delete value after an event check-in is removed.
     */
    public static final int TYPE_BROADCAST_CREATE_TRIP = 1;
    public static final int TYPE_BROADCAST_DELETE_TRIP_CHECKIN = 2;
    private BroadcastReceiver checkinReciver;
    private BroadcastReceiver checkOutReciver;
    private BroadcastReceiver receiverTripId;
    private BroadcastReceiver receiverTaxi;

    public static EventTripPlanFragment newInstance() {
        EventTripPlanFragment fragment = new EventTripPlanFragment();
        return fragment;
    }

    /**
     * Results come from TripPlanActivity; the request code is the action key passed to
     * startActivityForResult (2 hotel, 3 transport, 5 taxi). Only results carrying FROM_CHECKIN
     * are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((data != null) && (data.hasExtra(FROM_CHECKIN))) {

            switch (requestCode) {

                case 2:

                    // With no trip plan yet, the user is first checked in to the event with an
                    // empty comment and seat; the success listener then applies this same intent
                    // once the trip id is known.
                    if (tripId == NO_VALUE) {

                        checkinUser("", "", data, requestCode);

                    } else setCheckInHotel(data);

                    break;

                case 3:

                    // A FROM_CHECKIN value of 1 means the new checkin is taken from the local
                    // database rather than from the intent; fromTransportCheckin adds it as the
                    // TRIP_PLAN_CHECKIN extra.
                    if (data.getIntExtra(FROM_CHECKIN, 0) == 1) {

                        data = fromTransportCheckin(data);
                    }

                    if (tripId == NO_VALUE) {

                        checkinUser("", "", data, requestCode);

                    } else setTransportCheckin(data);

                    break;

                case 5:

                    // Taxi results are applied right away, without the trip id check used for
                    // hotels and transports.
                    setTaxiCheckin(data);

                    break;
            }
        }

        // The superclass receives the intent after any replacement made by fromTransportCheckin.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the tab on every resume. The plan response is delivered later, on the main thread,
     * so it fills the new adapter that initTripPlanView creates below and not the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadEventInfo();
        getTripPlanData();
        initTripPlanView();

        // The filter action is TRIP_ID_NAME, and the receiver is registered with
        // LocalBroadcastManager, so it only hears local broadcasts with that action.
        final IntentFilter intentFilter = new IntentFilter(TRIP_ID_NAME);

        // onResume runs many times, including direct calls from openEvent, so the previous
        // receiver is removed before a new one is built and registered.
        if (checkinReciver != null) {
            manager.unregisterReceiver(checkinReciver);
        }

        // On a local check-in broadcast, builds an event row from the open event with the checkin
        // id from the "checkin_id" extra, adds it, takes the trip id from the intent, and re-reads
        // the open event.
        checkinReciver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                TripPlanEvent tpEvent = new TripPlanEvent();
                tpEvent.setAddress(event.getAddress());
                tpEvent.setCity(event.getCity());
                tpEvent.setEvent_id((int) event.getEventId());
                tpEvent.setName(event.getName());
                tpEvent.setPoster_small(event.getPosterMiddle());
                tpEvent.setWhen((int) event.getStartDate());
                tpEvent.setWhere(event.getWhere());
                int checkinId = intent.getIntExtra("checkin_id", -1);
                tpEvent.setCheckinId(checkinId);
                adapter.addEvent(tpEvent);
                tripId = intent.getIntExtra(TRIP_ID_NAME, NO_VALUE);

                if (isAdded()) {
                    Intent intentTripId = new Intent(TRIP_ID_ACTION);
                    // The outgoing broadcast uses the activity's sendBroadcast, not the local
                    // manager, so this receiver does not hear its own broadcast.
                    intentTripId.putExtra(TRIP_ID_NAME, checkinId);
                    intentTripId.putExtra(KEY_TYPE_TRIP_BROADCAST, TYPE_BROADCAST_CREATE_TRIP);
                    getActivity().sendBroadcast(intentTripId);
                }

                loadEventInfo();

            }
        };

        // Built with the same steps as checkinReciver; its trip id default is the literal -1,
        // which equals NO_VALUE.
        checkOutReciver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                TripPlanEvent tpEvent = new TripPlanEvent();
                tpEvent.setAddress(event.getAddress());
                tpEvent.setCity(event.getCity());
                tpEvent.setEvent_id((int) event.getEventId());
                tpEvent.setName(event.getName());
                tpEvent.setPoster_small(event.getPosterMiddle());
                tpEvent.setWhen((int) event.getStartDate());
                tpEvent.setWhere(event.getWhere());
                int checkinId = intent.getIntExtra("checkin_id", -1);
                tpEvent.setCheckinId(checkinId);
                adapter.addEvent(tpEvent);
                tripId = intent.getIntExtra(TRIP_ID_NAME, -1);

                if (isAdded()) {
                    Intent intentTripId = new Intent(TRIP_ID_ACTION);
                    intentTripId.putExtra(TRIP_ID_NAME, checkinId);
                    intentTripId.putExtra(KEY_TYPE_TRIP_BROADCAST, TYPE_BROADCAST_CREATE_TRIP);
                    getActivity().sendBroadcast(intentTripId);
                }

                loadEventInfo();

            }
        };

        // The manager is fetched after the receivers are built but before registering. Only
        // checkinReciver is registered here.
        manager = LocalBroadcastManager.getInstance(getContext());
        manager.registerReceiver(checkinReciver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the
        // fragment is resumed.
        manager.unregisterReceiver(checkinReciver);
    }

    /**
     * Builds a taxi row from the local TaxiRide row whose id is in the "TAXI CHECK IN" extra,
     * attaches it to the neighbouring trip element, sends it to the server and inserts it into the
     * adapter.
     */
    private void setTaxiCheckin(Intent data) {
        int isTaxiBefore = data.getIntExtra(IS_TAXI_BEFORE, NO_VALUE);
        int parentType = data.getIntExtra(PARENT_TYPE, 0);
        data.getIntExtra(IS_BEFORE, NO_VALUE);
        final int position = data.getIntExtra(POSITION, NO_VALUE);
        int taxiCheckinId = data.getIntExtra("TAXI CHECK IN", -1);
        List<TaxiRide> rideList = null;
        DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);

        try {

            Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
            QueryBuilder<TaxiRide, Long> queryBuilder = dao.queryBuilder();
            Where<TaxiRide, Long> where = queryBuilder.where();
            where.eq("id", taxiCheckinId);
            PreparedQuery<TaxiRide> query = queryBuilder.prepare();
            rideList = dao.query(query);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The ride must exist in the local database; the first row is taken with no fallback.
        TaxiRide ride = rideList.get(0);
        TripPlanTaxi taxi = new TripPlanTaxi();
        taxi.setIsBefore(isTaxiBefore);
        taxi.setParentType(parentType);
        taxi.setStatus(ride.getStatus());
        taxi.setCheckinId((int) ride.getId());
        taxi.setTime((int) ride.getTime());

        ITripTaxi element = null;

        // A taxi before its element sits one row above it, so the element is at position + 1 and
        // the taxi becomes its taxiTo. For example, a taxi chosen at row 3 with isTaxiBefore 1
        // attaches to row 4.
        if (isTaxiBefore == 1) {
            element = (ITripTaxi) adapter.getItem(position + 1);
            element.setTaxiTo(taxi);
        }

        // A taxi after its element sits one row below it, so the element is at position - 1 and
        // the taxi becomes its taxiFrom; this matches how addTaxi maps the server's before and
        // after taxis.
        if (isTaxiBefore == 0) {
            element = (ITripTaxi) adapter.getItem(position - 1);
            element.setTaxiFrom(taxi);
        }

        // The taxi goes into the server's trip plan under its element, as hotels and trains do.
        queue.add(new UpdateTripPlanRequest(tripId, taxi.getCheckin_id(), TripPlanTaxi.TAXI_TRIP_TYPE, isTaxiBefore,
                ((TripPlanSortType) element).getCheckin_id(), parentType, null, getErrorListener()));

        // The adapter is changed only after the request is queued; the server reply does not
        // affect the list.
        adapter.addTaxi(position, taxi);
        adapter.notifyDataSetChanged();
    }

    /**
     * Orders local checkins by checkin_id descending and takes the first, i.e. the one with the
     * highest id. On an empty table queryForFirst gives null, and setTransportCheckin skips a null
     * checkin.
     */
    private Intent fromTransportCheckin(Intent data) {

        try {
            Checkin checkin = getHelper().getDao(Checkin.class).queryBuilder().orderBy("checkin_id", false).queryForFirst();
            data.putExtra("TRIP_PLAN_CHECKIN", checkin);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Public entry for all types; non-taxi rows skip the taxi block in openTripPlanActivityForTaxi
     * and only get the action key, trip id and isBefore extras.
     */
    public void openTripPlanActivity(int actionKey, int position, int tripId) {
        openTripPlanActivityForTaxi(actionKey, position, tripId);
    }

    /**
     * The action key is sent both as the "open.screen.CheckinListActivity" extra and as the
     * request code, which is what onActivityResult switches on.
     */
    private void openTripPlanActivityForTaxi(int actionKey, int position, int tripId) {

        Intent intent = new Intent(getActivity(), TripPlanActivity.class);
        intent.putExtra("open.screen.CheckinListActivity", actionKey);

        // For a taxi row the screen also needs the taxi's label, its before flag, its parent type
        // and the checkin of the element it belongs to.
        if (((TripPlanSortType) adapter.getItem(position)).getTripPlanType() == 5) {

            String taxi = whatTaxi(position);
            intent.putExtra("taxiVariant", taxi);
            int isTaxiBefore = ((TripPlanTaxi) adapter.getItem(position)).getIsBefore();
            int tripPlanParentType = ((TripPlanTaxi) adapter.getItem(position)).getParentType();
            int buttonPosition = -1;

            // Same neighbour rule as setTaxiCheckin: isBefore 0 points to the row above, 1 to the
            // row below. For example, a taxi at row 5 with isBefore 0 reads its element from row
            // 4.
            if (isTaxiBefore == 0) {
                buttonPosition = position - 1;
            }

            if (isTaxiBefore == 1) {
                buttonPosition = position + 1;
            }

            int checkinId = ((TripPlanSortType) adapter.getItem(buttonPosition)).getCheckin_id();
            intent.putExtra(IS_TAXI_BEFORE, isTaxiBefore);
            intent.putExtra(PARENT_TYPE, tripPlanParentType);
            intent.putExtra(CHECKIN_ID_NAME, checkinId);
            intent.putExtra(TRIP_ID_NAME, tripId);
            intent.putExtra(POSITION, position);

            // Hotel (2) and transport (3) parents are passed as the "tripElement" extra; an event
            // parent (1) gets no such extra.
            switch (tripPlanParentType) {

                case 2:

                    TripPlanHotel hotel = ((TripPlanHotel) adapter.getItem(buttonPosition));
                    intent.putExtra("tripElement", hotel);
                    break;

                case 3:

                    TripPlanTransport transport = ((TripPlanTransport)
                            adapter.getItem(buttonPosition));
                    intent.putExtra("tripElement", transport);
                    break;
            }
        }

        // if position < 2 then the checkin goes before the element in the list
        int isBefore = position < 2 ? 1 : 0;
        // These literal keys have the same values as TRIP_ID_NAME and IS_BEFORE, which
        // setTransportCheckin and the taxi path read back.
        intent.putExtra("trip_id", tripId);
        intent.putExtra("isBefore", isBefore);
        startActivityForResult(intent, actionKey);
    }

    /**
     * Returns 1 only for the three BEFORE labels made by whatTaxi. The event and hotel labels end
     * with a space, so the strings must match exactly, trailing space included.
     */
    private int isTaxiBefore(String taxi) {
        int isBefore = 0;

        if (taxi.equals("TAXI TRAIN BEFORE") || taxi.equals("TAXI HOTEL BEFORE ") || taxi.equals("TAXI EVENT BEFORE ")) {
            isBefore = 1;
        }

        return isBefore;
    }

    /**
     * Maps a taxi row's before flag and parent type to a label; for example isBefore 1 with
     * parentType 3 gives "TAXI TRAIN BEFORE". Combinations not listed leave the label empty.
     */
    private String whatTaxi(int position) {
        String taxirName = "";

        int isBefore = ((TripPlanTaxi) adapter.getItem(position)).getIsBefore();
        int parentType = ((TripPlanTaxi) adapter.getItem(position)).getParentType();

        if ((isBefore == 1) && (parentType == 3)) {
            taxirName = "TAXI TRAIN BEFORE";
        } else if ((isBefore == 0) && (parentType == 3)) {
            taxirName = "TAXI TRAIN AFTER";
        } else if ((isBefore == 1) && (parentType == 1)) {
            taxirName = "TAXI EVENT BEFORE ";
        } else if ((isBefore == 0) && (parentType == 1)) {
            taxirName = "TAXI EVENT AFTER";
        } else if ((isBefore == 0) && (parentType == 2)) {
            taxirName = "TAXI HOTEL AFTER";
        } else if ((isBefore == 1) && (parentType == 2)) {
            taxirName = "TAXI HOTEL BEFORE ";
        }

        return taxirName;
    }

    /**
     * True when the adapter's view type at the position is 2. If the adapter throws
     * IndexOutOfBoundsException for the position, the answer is false instead of the exception.
     */
    private boolean isHotel(int position) {
        boolean isHotel = false;

        try {

            if (adapter.getItemViewType(position) == 2) {
                isHotel = true;
            }

        } catch (IndexOutOfBoundsException e) {

        }

        return isHotel;
    }

    /**
     * Same pattern as isHotel, for view type 3.
     */
    private boolean isTrain(int position) {

        boolean isTrain = false;

        try {

            if (adapter.getItemViewType(position) == 3) {
                isTrain = true;
            }

        } catch (IndexOutOfBoundsException e) {
        }

        return isTrain;
    }

    /**
     * Same pattern as isHotel, for view type 1.
     */
    private boolean isEvent(int position) {
        boolean isEvent = false;

        try {

            if (adapter.getItemViewType(position) == 1) {
                isEvent = true;
            }

        } catch (IndexOutOfBoundsException e) {

        }

        return isEvent;
    }

    /**
     * Shows a cancelable dialog with a fixed message; its OK button does nothing beyond closing
     * the dialog.
     */
    public void onSettings() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(R.string.msg_settings_no_available);
        dlgAlert.setTitle(R.string.app_name);
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Does nothing when asked; the tab reloads from onResume instead.
     */
    @Override
    public void refreshTab() {

    }

    /**
     * Adapter callback for a row's add action; it routes by type exactly like the popup's edit
     * item.
     */
    @Override
    public void addTripItem(int type, int position) {
        switchTripItem(type, position);
    }

    /**
     * Opens the edit, show and remove popup anchored on the row's view. For taxi rows (type 5) the
     * first menu item is hidden.
     */
    @Override
    public void editTripItem(int position, View myViewHolder) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), myViewHolder);
        popupMenu.setOnMenuItemClickListener(new PopupMenuListener(position));
        popupMenu.inflate(R.menu.tripplan_popup_menu);

        if (((TripPlanSortType) adapter.getItem(position)).getTripPlanType() == 5) {
            popupMenu.getMenu().getItem(0).setVisible(false);
        }

        popupMenu.show();
    }

    /**
     * Callback from CheckinFragmentDialog. The description is not used; where-meet is passed as
     * the comment and interests as the seat, and there is no result intent, so the success
     * listener only adds the event row.
     */
    @Override
    public void onFinishEditDialog(String textDescription, String textWhereMeet, String interests) {

        if ((textWhereMeet != null) && (interests != null)) {
            checkinUser(textWhereMeet, interests, null, -1);
        }
    }

    /**
     * Holds the row position fixed when the popup opens and reads the item at that position when a
     * menu item is clicked.
     */
    final class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
        private int position;

        public PopupMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            TripPlanSortType tripPlanSortType = (TripPlanSortType) adapter.getItem(position);
            int type = tripPlanSortType.getTripPlanType();
            int checkin_id = tripPlanSortType.getCheckin_id();

            switch (item.getItemId()) {

                case R.id.tripitem_edit:
                    switchTripItem(type, position);
                    break;
                case R.id.tripitem_show:
                    openTripItem(position);
                    break;
                case R.id.tripitem_remove:
                    removeTripItem(type, position, checkin_id);
                    break;
            }

            return false;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.event_buy_ticket_fragment;
    }

    /**
     * Creates the shared request queue once; checkinUser and openEvent create their own queues
     * instead of using this one.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());
        loadEventInfo();
        getTripPlanData();
        initTripPlanView();
    }

    /**
     * Requests the plan only when there is both a profile and an open event; the profile id string
     * is parsed as an int user id.
     */
    private void getTripPlanData() {
        ProfileProxy proxy = ((ProfileProxy) Model.instance().getProxy("profile.proxy"));
        Profile user = proxy.getProfile();
        int userId;

        if (user != null) {
            userId = Integer.parseInt(user.getId());

            if (event != null) {
                getTripPlan(event.getEventId(), userId);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call makes a new adapter, so rows shown before are dropped and the list is filled again
     * by the next plan response. Row taps go to the adapter's navigateTaxiItems.
     */
    private void initTripPlanView() {
        TripPlanView tripPlanView = (TripPlanView) getView().findViewById(R.id.tripPlanView);

        tripPlanView.setOnItemClickListener(new TripPlanView.OnItemClickListener() {
            @Override
            public void onItemClick(ListAdapter parent, View view, int position, long id) {
                TripPlanAdapter adapter1 = (TripPlanAdapter) parent;
                adapter1.navigateTaxiItems(position);
            }
        });

        adapter = new TripPlanAdapter(getActivity());
        adapter.setAddTripItemListener(this);
        adapter.setEditTripItemListener(this);
        tripPlanView.setAdapter(adapter);
    }

    /**
     * Replaces the event field with whatever the event proxy holds as the open event at this
     * moment.
     */
    private void loadEventInfo() {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        event = eventProxy.getOpenEvent();
    }

    /**
     * Needs the "TRIP_PLAN_CHECKIN" extra; the "isBefore" extra defaults to -1. The server is
     * updated first, then the tapped row is filled in.
     */
    private void setTransportCheckin(Intent data) {

        if ((data != null) && (data.getExtras().containsKey("TRIP_PLAN_CHECKIN"))) {
            Checkin checkIn = (Checkin) data.getExtras().getSerializable("TRIP_PLAN_CHECKIN");
            int isBefore = data.getIntExtra("isBefore", -1);

            if (checkIn != null) {
                updateTripPlan(checkIn.getCheckinId(), 3, isBefore);
                addTrainCheckIn(checkIn);
            }
        }
    }

    /**
     * Same flow as setTransportCheckin for a hotel, except the before flag is always -1.
     */
    private void setCheckInHotel(Intent data) {

        if ((data != null) && (data.getExtras().containsKey("TRIP_PLAN_CHECKIN"))) {

            HotelHistoryItem checkIn = (HotelHistoryItem) data.getExtras().getSerializable("TRIP_PLAN_CHECKIN");

            if (checkIn != null) {
                updateTripPlan(checkIn.getCheckinId(), 2, -1);
                addHotelCheckIn(checkIn);
            }
        }
    }

    /**
     * Fills in the row the user last clicked rather than creating a new one, so the clicked item
     * must be a TripPlanTransport. Arrival and departure times are cast from long to int.
     */
    private void addTrainCheckIn(Checkin checkIn) {

        TripPlanTransport transport = (TripPlanTransport) adapter.getClickedItem();
        transport.setIsAvailable(true);
        transport.setArrive_station(checkIn.getArriveStationPassenger());
        transport.setDepart_station(checkIn.getDepartStationPassenger());
        transport.setArrive_time((int) checkIn.getArriveTime());
        transport.setDepart_time((int) checkIn.getDepartTime());
        transport.setTo(checkIn.getArriveStationTrain());
        transport.setFrom(checkIn.getDepartStationTrain());
        transport.setCheckin_id(checkIn.getCheckinId());
        adapter.addTripItem(transport);
    }

    /**
     * Unlike the transport case, this builds a new hotel row from the checkin's id, name and rate
     * key.
     */
    private void addHotelCheckIn(HotelHistoryItem checkIn) {
        TripPlanHotel hotel = new TripPlanHotel();
        hotel.setCheckin_id(checkIn.getCheckinId());
        hotel.setName(checkIn.getHotelName());
        hotel.setRating(checkIn.getRateKey());
        adapter.addTripItem(hotel);
    }

    /**
     * Type codes: 1 opens the event check-in dialog, 2 and 3 open TripPlanActivity, 5 opens it for
     * a taxi. Any other type is ignored.
     */
    private void switchTripItem(int tripPlanType, int position) {

        switch (tripPlanType) {

            case 1:
                checkIn();
                break;

            case 2:
                openTripPlanActivity(2, position, tripId);
                break;

            case 3:
                openTripPlanActivity(3, position, tripId);
                break;

            case 5:

                // A taxi can only be planned once its neighbouring element is set; otherwise a
                // short toast is shown, and only while a context exists.
                if (isCheckInElementSet(position)) {
                    openTripPlanActivityForTaxi(5, position, tripId);

                } else {

                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.empty_trip_plan_taxi, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }

    }

    /**
     * Applies the taxi neighbour rule and returns that element's isAvailable. For example, a taxi
     * at row 4 with isBefore 1 checks row 5.
     */
    private boolean isCheckInElementSet(int position) {

        int isBefore = ((TripPlanTaxi) adapter.getItem(position)).getIsBefore();

        if (isBefore == 0) {
            position = position - 1;
        }

        if (isBefore == 1) {
            position = position + 1;
        }

        TripPlanSortType tripPlanSortType = (TripPlanSortType) adapter.getItem(position);

        return tripPlanSortType.isAvailable();
    }

    /**
     * Falls back to event.getId() when getEventId() is 0. The app id comes from a string resource
     * parsed as an int.
     */
    private void checkinUser(String comment, String seat, Intent data, int requestCode) {
        long eventId;

        if (event.getEventId() == 0) eventId = event.getId();
        else eventId = event.getEventId();

        int appId = Integer.parseInt(getResources().getString(R.string.app_id));
        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) eventId, appId, comment, seat, getSuccessCheckInListener(data, requestCode), getErrorListener());
        Volley.newRequestQueue(getActivity()).add(jsObjRequest);
    }

    /**
     * On success: stores the new trip id, adds the event row, broadcasts EVENT_TYPE, then applies
     * the pending hotel or transport result. Because tripId is set by then, updateTripPlan sends
     * an update instead of creating a second plan.
     */
    private Response.Listener<JSONObject> getSuccessCheckInListener(final Intent data, final int requestCode) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(getTag(), "response : " + response);

                try {
                    tripId = response.getInt(TRIP_ID_NAME);
                    adapter.addEvent(createTripPlanEventItem());
                    sendTripPlanIdBroadcast(EVENT_TYPE);

                    if (data != null) {

                        if (requestCode == 3) {
                            setTransportCheckin(data);
                        }

                        if (requestCode == 2) {
                            setCheckInHotel(data);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The attendee count and the user's own flag are updated even when reading the
                // trip id failed.
                event.setTotalPeople(event.getTotalPeople() + 1);
                event.setMy(true);
            }
        };
    }

    /**
     * Type 1 removes the whole event check-in. Other types clear the row locally and remove that
     * checkin from the trip plan on the server.
     */
    private void removeTripItem(int type, int position, int checkInId) {

        if (type == 1) {
            // The counters, the broadcast and the reload below run right after the request is
            // queued, without waiting for its response.
            RemoveEventCheckinJSONRequest jsObjRequest = new RemoveEventCheckinJSONRequest((int) event.getEventId(), getSuccessCheckInListener(), getErrorListener());
            queue.add(jsObjRequest);
            event.setTotalPeople(event.getTotalPeople() - 1);
            event.setMy(false);
            sendTripPlanIdBroadcast(TYPE_BROADCAST_DELETE_TRIP_CHECKIN);
            loadEventInfo();
            getTripPlanData();
            initTripPlanView();
            Toast.makeText(getActivity(), "Вы разчекинились!", Toast.LENGTH_LONG).show();

        } else {

            // Taxis attached to a transport or hotel are detached before the row is deleted.
            if (type == 3) {
                ITripTaxi element = (ITripTaxi) adapter.getItem(position);
                element.setTaxiTo(null);
                element.setTaxiFrom(null);
                adapter.deleteTransoprt(position);
            }

            if (type == 2) {
                ITripTaxi element = (ITripTaxi) adapter.getItem(position);
                element.setTaxiTo(null);
                element.setTaxiFrom(null);
                adapter.deleteHotel(position);
            }

            if (type == 5) {
                // A taxi is deleted together with its before flag, so the adapter knows which side
                // of its element the taxi was on.
                int isBefore = ((TripPlanTaxi) adapter.getItem(position)).getIsBefore();
                adapter.deleteTaxi(position, isBefore);
            }

            // No success listener; only errors are reported.
            RemoveTripPlanItemReqest removeTripPlanItemReqest = new RemoveTripPlanItemReqest(tripId, checkInId, null, getErrorListener());
            queue.add(removeTripPlanItemReqest);
        }
    }

    /**
     * Success listener for removing an event check-in; it only logs the response.
     */
    private Response.Listener<JSONObject> getSuccessCheckInListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.e("response : " + response);
            }
        };
    }

    private void updateTripPlanItem(int checkInId, int type, int isBefore) {
        // Passes 0 for the parent checkin and parent type, which are only filled in for taxis in
        // setTaxiCheckin.
        UpdateTripPlanRequest updateTripPlanRequest = new UpdateTripPlanRequest(tripId, checkInId, type, isBefore, 0, 0, null, getErrorListener());
        queue.add(updateTripPlanRequest);
    }

    /**
     * A checkInId of -1 is ignored. Without a trip id a new plan is created; otherwise the item is
     * added to the current plan.
     */
    private void updateTripPlan(int checkInId, int tripPlanType, int isBefore) {

        if (checkInId != -1) {

            if (tripId == NO_VALUE) {
                createTripPlan(checkInId, tripPlanType);
            } else {
                updateTripPlanItem(checkInId, tripPlanType, isBefore);
            }
        }
    }

    private void createTripPlan(int checkInId, int tripType) {
        CreateTripPlanRequest createTripPlanRequest = new CreateTripPlanRequest(checkInId, tripType, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The id is broadcast as EVENT_TYPE; the event row is added afterwards, even
                    // if the id could not be read.
                    tripId = response.getInt(TRIP_ID_NAME);
                    sendTripPlanIdBroadcast(EVENT_TYPE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.v("TrainJSONRequest", "trip_id: " + tripId);
                adapter.addEvent(createTripPlanEventItem());
            }
        }, getErrorListener());
        queue.add(createTripPlanRequest);
    }

    /**
     * Sent only while the fragment is attached, since getActivity() is needed. It is a system
     * broadcast with the TRIP_ID_ACTION action, not a local one.
     */
    private void sendTripPlanIdBroadcast(int typeEventTripplan) {

        if (isAdded()) {
            Intent intentTripId = new Intent(TRIP_ID_ACTION);
            intentTripId.putExtra(TRIP_ID_NAME, tripId);
            intentTripId.putExtra(KEY_TYPE_TRIP_BROADCAST, typeEventTripplan);
            getActivity().sendBroadcast(intentTripId);
        }

    }

    /**
     * Expects "elements" and "trip_id" in the response. Elements of types 1 to 3 are added in
     * server order; taxis are not separate elements but come nested in each element.
     */
    private void getTripPlan(long eventId, int userId) {
        GetTripPlanRequest getTripPlanRequest = new GetTripPlanRequest(eventId, userId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray list = response.getJSONArray(ELEMENTS);
                    tripId = response.getInt(TRIP_ID_NAME);
                    // The trip id is broadcast before the elements are added to the adapter.
                    sendTripPlanIdBroadcast(TYPE_BROADCAST_CREATE_TRIP);

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject tripElement = (JSONObject) list.get(i);
                        int type = tripElement.getInt(TYPE);

                        switch (type) {

                            case 1:
                                handleEvent(tripElement);
                                break;

                            case 2:
                                handleHotel(tripElement);
                                break;

                            case 3:
                                handleTransport(tripElement);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getErrorListener());
        // Only the newest trip-plan request delivers its elements to the adapter.
        getTripPlanRequest.setTag(GetTripPlanRequest.class);
        // Cancelling before adding means that a reload from onResume replaces any fetch still in
        // flight.
        queue.cancelAll(GetTripPlanRequest.class);
        queue.add(getTripPlanRequest);
    }

    private void handleTransport(JSONObject element) {
        JSONObject responseObject = element;
        Gson gson = new Gson();
        // The field keeps the last transport parsed. openTripItem sets it to the tapped row
        // before openTransport shows it.
        tripPlanTransport = gson.fromJson(responseObject.toString(), TripPlanTransport.class);
        // Transports from the server are marked available, which isCheckInElementSet relies on
        // before taxi planning.
        tripPlanTransport.setIsAvailable(true);
        addTaxi(tripPlanTransport, responseObject);
        adapter.addTransport(tripPlanTransport);
    }

    private void handleHotel(JSONObject element) {
        JSONObject responseObject = element;
        Gson gson = new Gson();
        // Overwrites the field with the latest hotel parsed; the same object is then added to the
        // adapter.
        tripPlanHotel = gson.fromJson(responseObject.toString(), TripPlanHotel.class);
        addTaxi(tripPlanHotel, responseObject);
        adapter.addHotel(tripPlanHotel);
    }

    private void handleEvent(JSONObject element) {
        JSONObject responseObject = element;
        Gson gson = new Gson();
        // Event rows are parsed into a local and not kept in a field.
        TripPlanEvent tripPlanElement = gson.fromJson(responseObject.toString(), TripPlanEvent.class);
        addTaxi(tripPlanElement, responseObject);
        adapter.addEvent(tripPlanElement);
    }

    /**
     * Reads taxi.before and taxi.after. A before taxi becomes the element's taxiTo with isBefore
     * set to 1; an after taxi becomes its taxiFrom with isBefore as parsed. A missing side is set
     * to null.
     */
    private void addTaxi(ITripTaxi tripPlanElement, JSONObject responseObject) {
        Gson gson = new Gson();
        TripPlanTaxi from = null;
        TripPlanTaxi to = null;

        if (responseObject.optJSONObject(TAXI).optJSONObject(BEFORE) != null) {
            from = gson.fromJson(responseObject.optJSONObject(TAXI).optJSONObject(BEFORE).toString(), TripPlanTaxi.class);
            from.setIsBefore(1);
        }

        if (responseObject.optJSONObject(TAXI).optJSONObject(AFTER) != null) {
            to = gson.fromJson(responseObject.optJSONObject(TAXI).optJSONObject(AFTER).toString(), TripPlanTaxi.class);
        }

        tripPlanElement.setTaxiTo(from);
        tripPlanElement.setTaxiFrom(to);
    }

    /**
     * Opens the check-in dialog only if the user is not checked in to the event yet; its result
     * arrives in onFinishEditDialog.
     */
    private void checkIn() {

        if (!event.isMy()) {
            CheckinFragmentDialog newFragment = CheckinFragmentDialog.newInstance(this);
            newFragment.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Unlike the rows built in the receivers, this row has no checkin id and no poster.
     */
    private TripPlanEvent createTripPlanEventItem() {
        TripPlanEvent tripEvent = new TripPlanEvent();
        tripEvent.setCity(event.getCity());
        tripEvent.setAddress(event.getAddress());
        tripEvent.setEvent_id((int) event.getEventId());
        tripEvent.setName(event.getName());
        tripEvent.setWhen((int) event.getStartDate());
        tripEvent.setWhere(event.getWhere());
        return tripEvent;
    }

    private void openEvent(final long eventId) {
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId, new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                // onResume is called directly on success and on error, so the tab reloads; the
                // previous receiver is unregistered there before a new one is registered.
                onResume();
                // The parameter event shadows the field. The requested id is written into the
                // fetched event before it becomes the open event, and the details screen gets
                // event.getId().
                event.setEventId(eventId);
                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                eventProxy.setOpenEvent(event);
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                intent.putExtra("EVENT_ID_TAG", event.getId());
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResume();
            }
        });
        Volley.newRequestQueue(getActivity()).add(eventJSObjRequest);
    }

    /**
     * Routes a row's show action by type: taxi to the rating screen, event to a fetch followed by
     * its details screen, hotel to hotel details, transport to train details.
     */
    private void openTripItem(int position) {
        TripPlanSortType tripType = (TripPlanSortType) adapter.getItem(position);

        switch (tripType.getTripPlanType()) {

            case 5:

                long checkInId = ((TripPlanSortType) adapter.getItem(position)).getCheckin_id();
                openTaxi(checkInId);

                break;

            case 1:
                long eventId = ((TripPlanEvent) tripType).getEvent_id();
                openEvent(eventId);
                break;

            case 2:
                int hotelId = ((TripPlanHotel) tripType).getHotel_id();
                String nameHotel = ((TripPlanHotel) tripType).getName();
                openHotel(hotelId, nameHotel);
                break;

            case 3:
                // Stored in the field because openTransport reads the row from it and takes no
                // argument.
                tripPlanTransport = (TripPlanTransport) tripType;
                openTransport();
                break;
        }
    }

    /**
     * The checkin id goes in as a Long under "ID"; the activity must implement
     * INavigationFragments.
     */
    private void openTaxi(long checkInId) {
        Bundle args = new Bundle();
        args.putSerializable("ID", checkInId);
        ((INavigationFragments) getActivity()).addFragment(RatingPassengersFragment.newInstance(args), true);
    }

    private void openHotel(int hotelId, String hotelName) {
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        // The hotel id is widened to long for the "hotelId" extra.
        intent.putExtra("hotelId", (long) hotelId);
        intent.putExtra("name", hotelName);
        startActivity(intent);
    }

    /**
     * The transport shown is the one held in tripPlanTransport, which openTripItem sets to the
     * tapped row.
     */
    private void openTransport() {
        Bundle args = new Bundle();
        args.putSerializable("transport", tripPlanTransport);
        ((INavigationFragments) getActivity()).addFragment(TrainDetailsFragment.newInstance(args), true);
    }

    /**
     * Acts only on intents carrying the type extra; the create-trip case takes no action, and
     * other types do not match any case.
     */
    private class TripPlanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra(KEY_TYPE_TRIP_BROADCAST)) {
                int type = intent.getIntExtra(KEY_TYPE_TRIP_BROADCAST, -1);

                switch (type) {

                    case TYPE_BROADCAST_CREATE_TRIP:


                        break;
                }
            }
        }
    }
}
