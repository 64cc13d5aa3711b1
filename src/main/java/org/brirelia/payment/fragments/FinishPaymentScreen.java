/*
 * Runs the screen shown after a payment for the open event. It lets the user share the event on
 * Facebook, Google+ or VK, check in with two free-text answers, and build a trip plan around the
 * event. initView reads the event from the shared event proxy, and it must run before anything
 * else uses the event field. Adding or editing a hotel or transport row starts TripPlanActivity
 * for a result, and onActivityResult turns the returned checkin into an adapter row plus a server
 * call. All server calls share one Volley queue, and tripId links them to one trip plan once the
 * first create response arrives.
 */
package org.brirelia.payment.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.plus.PlusShare;
import com.perm.kate.api.Api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.logic.api.FacebookSocial;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.model.Model;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.api.CreateTripPlanRequest;
import org.brirelia.tripplan.api.RemoveTripPlanItemReqest;
import org.brirelia.tripplan.api.UpdateTripPlanRequest;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.brirelia.vkontakte.Account;
import org.brirelia.vkontakte.LoginActivity;

/**
 * The fragment is the click listener for its own buttons and both the add and edit listener of the
 * trip-plan adapter, so every user action on the screen enters through onClick, addTripItem or
 * editTripItem.
 */
public class FinishPaymentScreen extends BaseFragment implements View.OnClickListener,
                                                                 TripPlanAdapter.AddTripItemListener,
                                                                 TripPlanAdapter.EditTripItemListener {

    /**
     * Marks tripId as not yet set by the server; it is also passed as a fixed argument in update
     * requests.
     */
    private static final int NO_VALUE = -1;
    private FacebookSocial facebookSocial;
    private Event event;
    private Api api;
    private Account account = new Account();
    /**
     * These flags record which sharing flow was started last, because onActivityResult routes
     * Facebook and VK results by flag rather than by request code.
     */
    private boolean isVK = false;
    private boolean isFacaBook = false;
    private boolean isTwitter = false;
    private TripPlanAdapter adapter;
    /**
     * Written only by the create-plan response; the hotel and transport handlers read it to choose
     * between creating and updating the plan.
     */
    private int tripId = NO_VALUE;
    private RequestQueue queue;

    public static FinishPaymentScreen getInstance() {
        return new FinishPaymentScreen();
    }

    /**
     * The social flags are checked before the request-code switch, so a result is passed to
     * Facebook or VK whatever code it carries. Codes 2 and 3 then go to the hotel and transport
     * handlers, and other codes, such as the Google+ share's 0, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFacaBook) {
            // The flag is cleared before handing over, so a later unrelated result is not sent to
            // the Facebook session again.
            isFacaBook = false;
            facebookSocial.getActiveSession(requestCode, resultCode, data);
        }
        if (isVK) {
            shareViaVK(data);
        }

        switch (requestCode) {
            case 2: {
                setCheckinHotel(data);
                break;
            } case 3: {
                setTransportCheckin(data);
                break;
            } default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonFacebook: {
                executeFacebookLogic();
                break;
            }
            case R.id.imageButtonGPlus: {
                executeGPlusLogic();
                break;
            }
            case R.id.imageButtonVk: {
                executeVkLogic();
                break;
            }
            case R.id.checkinButton: {
                checkinAndBack();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void addTripItem(int tripType, int position) {
        switchTripItem(tripType);
    }

    @Override
    public void editTripItem(int position, View view) {
        // The popup is anchored to the tapped row, and the listener keeps that row's position so
        // the chosen action applies to it.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenuListener(position));
        popupMenu.inflate(R.menu.tripplan_popup_menu);
        popupMenu.show();
    }

    /**
     * Holds one row position per popup and runs the chosen edit, show or remove action on that row
     * through the enclosing fragment.
     */
    final class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {

        private int position;

        public PopupMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.tripitem_edit: {
                    // Editing reopens the same picker that adding uses, chosen by the row's
                    // trip-plan type.
                    int type = ((TripPlanSortType) adapter.getItem(position)).getTripPlanType();
                    switchTripItem(type);
                    break;
                }
                case R.id.tripitem_show: {
                    openTripItem(position);
                    break;
                }
                case R.id.tripitem_remove: {
                    removeTripItem(position);
                    break;
                }
                default: {

                    break;
                }
            }
            // Returning false reports the menu click as not consumed.
            return false;
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_payment_final;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());
        loadEventInfo();
        createTripPlan((int) event.getEventId(), 1);
        initSocialNetworks(savedInstanceState);
        initListeners();
        initTypefaces();
        initTripPlan();
    }

    /**
     * Restores the saved VK account so api starts with the stored token; shareViaVK replaces api
     * after a fresh VK login.
     */
    private void initSocialNetworks(Bundle savedInstanceState) {
        facebookSocial = new FacebookSocial(getActivity());
        facebookSocial.openSession(savedInstanceState);
        account.restore(getActivity());
        api = new Api(account.access_token, "YOUR_VK_APP_ID");
    }

    private void loadEventInfo() {
        // The proxy holds the event opened elsewhere in the app; openEvent later overwrites it
        // with a freshly fetched event.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        event = eventProxy.getOpenEvent();
    }

    private void initTripPlan() {
        // A row click is passed to the adapter's taxi navigation for that position.
        TripPlanView tripPlanView = (TripPlanView) getView().findViewById(R.id.tripPlanView);
        tripPlanView.setOnItemClickListener(new TripPlanView.OnItemClickListener() {
            @Override
            public void onItemClick(ListAdapter parent, View view, int position, long id) {
                ((TripPlanAdapter) parent).navigateTaxiItems(position);
            }
        });
        adapter = new TripPlanAdapter(getActivity());
        adapter.setAddTripItemListener(this);
        adapter.setEditTripItemListener(this);
        // The event itself becomes the first row, added before the adapter is attached to the
        // view.
        adapter.addEvent(createTripPlanItem());
        tripPlanView.setAdapter(adapter);
    }

    /**
     * Copies the open event into a trip-plan row. The event id and start date are narrowed to int
     * by cast, so values outside int range would wrap.
     */
    private TripPlanEvent createTripPlanItem() {
        TripPlanEvent tripEvent = new TripPlanEvent();
        tripEvent.setCity(event.getCity());
        tripEvent.setAddress(event.getAddress());
        tripEvent.setEvent_id((int) event.getEventId());
        tripEvent.setName(event.getName());
        tripEvent.setWhen((int) event.getStartDate());
        tripEvent.setWhere(event.getWhere());
        return tripEvent;
    }

    private void initListeners() {
        getView().findViewById(R.id.checkinButton).setOnClickListener(this);
        getView().findViewById(R.id.imageButtonFacebook).setOnClickListener(this);
        getView().findViewById(R.id.imageButtonGPlus).setOnClickListener(this);
        getView().findViewById(R.id.imageButtonVk).setOnClickListener(this);
        getView().findViewById(R.id.imageButtonTwitter).setOnClickListener(this);
    }

    private void initTypefaces() {
        // The font is loaded from assets once and shared by all four titles.
        Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        ((TextView) getView().findViewById(R.id.statusText)).setTypeface(robotoLight);
        ((TextView) getView().findViewById(R.id.titleShare)).setTypeface(robotoLight);
        ((TextView) getView().findViewById(R.id.tellTitle)).setTypeface(robotoLight);
        ((TextView) getView().findViewById(R.id.tripPlanTitle)).setTypeface(robotoLight);
    }

    private void switchTripItem(int tripPlanType) {
        // trip plan types double as request codes: 2 - hotel, 3 - transport
        switch (tripPlanType) {
            case 2: {
                openTripPlanActivity(2);
                break;
            }
            case 3: {
                openTripPlanActivity(3);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Nothing happens without an event. The share intent is started with request code 0, which
     * onActivityResult does not route.
     */
    private void executeGPlusLogic() {
        if (event != null) {
            Intent shareIntent = new PlusShare.Builder(getActivity())
                    .setType("text/plain")
                    .setText(event.getName())
                    .setContentUrl(Uri.parse(event.getPageUrl()))
                    .getIntent();
            startActivityForResult(shareIntent, 0);
        }
    }

    /**
     * The login result is recognised by the isVK flag, not by request code 7.
     */
    private void executeVkLogic() {
        isVK = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 7);
    }

    /**
     * Posting needs a "token" extra; a missing "user_id" reads as 0 through Bundle.getLong. The
     * api is rebuilt with the new token before the wall post.
     */
    private void shareViaVK(Intent data) {
        isVK = false;
        if (data != null) {
            Bundle dataExtras = data.getExtras();
            if (event != null && dataExtras != null) {
                if (data.getExtras().containsKey("token")) {
                    String token = data.getExtras().getString("token");
                    long user_id = data.getExtras().getLong("user_id");
                    api = new Api(token, "YOUR_VK_APP_ID");
                    createVKWallPost(event, user_id);
                }
            }
        }
    }

    /**
     * The attachment is the event page URL, or the big logo URL when the page URL is null or
     * empty. The API call runs on its own thread so it does not block the UI thread, and any
     * exception is only printed.
     */
    private void createVKWallPost(Event event, long user_id) {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> list = new ArrayList<String>();
                    if (!TextUtils.isEmpty(event.getPageUrl())) {
                        list.add(event.getPageUrl());
                    } else {
                        list.add(event.getLogoBigUrl());
                    }
                    api.createWallPost(user_id, event.getName(), list, null, false, false,
                            false, null, null, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void executeFacebookLogic() {
        // The flag is set even when event is null, so the next activity result still goes to the
        // Facebook session.
        isFacaBook = true;
        if (event != null) {
            facebookSocial.share(event.getName(), event.getPageUrl(),
                    event.getLogoBigUrl(), event.getDescription(), "");
        }
    }

    /**
     * The checkin request is only queued; the screen goes back at once without waiting for the
     * response.
     */
    private void checkinAndBack() {
        String helpfulText = ((TextView) getView().findViewById(R.id.helpfulEditText)).getText().toString();
        String interestText = ((TextView) getView().findViewById(R.id.interestsEditText)).getText().toString();
        checkinUser(helpfulText, interestText);
        getActivity().onBackPressed();
    }

    private void checkinUser(String help, String interests) {
        // The app id is parsed from a string resource, so a non-numeric value would throw
        // NumberFormatException before anything is queued.
        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) event.getEventId(),
                Integer.parseInt(getResources().getString(R.string.app_id)),
                help,
                interests,
                getSuccessCheckinListener(),
                getErrorListener());
        queue.add(jsObjRequest);
    }

    private Response.Listener<JSONObject> getSuccessCheckinListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A successful checkin response is only logged.
                Log.e(getTag(), "response : " + response);
            }
        };
    }

    /**
     * True only when the event and its page URL exist and the URL has non-whitespace text; for
     * example "  " trims to length 0 and gives false.
     */
    private boolean hasEventUrl() {
        return (event != null &&
                event.getPageUrl() != null &&
                event.getPageUrl().trim().length() > 0);
    }

    /**
     * The same code goes both into the extra and into the request code, so the result returns
     * under the code the picker was opened with.
     */
    private void openTripPlanActivity(int requestCode) {
        Intent intent = new Intent(getActivity(), TripPlanActivity.class);
        intent.putExtra("open.screen.CheckinListActivity", requestCode);
        startActivityForResult(intent, requestCode);
    }

    private void setCheckinHotel(Intent data) {
        // Only a result carrying "TRIP_PLAN_CHECKIN" is handled; a null data intent, such as from
        // a cancelled picker, is ignored.
        if (data != null && data.getExtras().containsKey("TRIP_PLAN_CHECKIN")) {
            HotelHistoryItem checkin = (HotelHistoryItem) data.getExtras().getSerializable("TRIP_PLAN_CHECKIN");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(checkin.getHotelName()).append(" ").append(checkin.getCurrency());
            // The first checkin creates the plan when tripId is still NO_VALUE; later ones update
            // it with type 2. The row is added locally at once, without waiting for the server.
            if (tripId == NO_VALUE) {
                createTripPlan(checkin.getCheckinId(), 2);
            } else {
                updateTripPlan(checkin.getCheckinId(), 2);
            }
            addHotelCheckin(checkin);
        }
    }

    /**
     * Builds a hotel row from the checkin's name and rate key and appends it to the adapter.
     */
    private void addHotelCheckin(HotelHistoryItem checkin) {
        TripPlanHotel hotel = new TripPlanHotel();
        hotel.setName(checkin.getHotelName());
        hotel.setRating(checkin.getRateKey());
        adapter.addTripItem(hotel);
    }

    private void setTransportCheckin(Intent data) {
        // Mirrors the hotel handler, with type 3 and a transport checkin read from the same extra.
        if (data != null && data.getExtras().containsKey("TRIP_PLAN_CHECKIN")) {
            Checkin checkin = (Checkin) data.getExtras().getSerializable("TRIP_PLAN_CHECKIN");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(checkin.getFullNumber());
            if (tripId == NO_VALUE) {
                createTripPlan(checkin.getCheckinId(), 3);
            } else {
                updateTripPlan(checkin.getCheckinId(), 3);
            }
            addTrainCheckin(checkin);
        }
    }

    private void addTrainCheckin(Checkin checkin) {
        // Fills in the transport row the user last clicked instead of creating a new one; the
        // arrive and depart times are narrowed to int.
        TripPlanTransport transport = (TripPlanTransport) adapter.getClickedItem();
        transport.setIsAvailable(true);
        transport.setArrive_station(checkin.getArriveStationPassenger());
        transport.setDepart_station(checkin.getDepartStationPassenger());
        transport.setArrive_time((int) checkin.getArriveTime());
        transport.setDepart_time((int) checkin.getDepartTime());
        transport.setTo(checkin.getArriveStationTrain());
        transport.setFrom(checkin.getDepartStationTrain());
        adapter.addTripItem(transport);
    }

    /**
     * The row is removed from the adapter first, and then the server is asked to drop the checkin
     * from the plan. Taxi rows also pass whether they sit before or after the event. The request
     * has no success listener.
     */
    private void removeTripItem(int position) {
        TripPlanSortType item = (TripPlanSortType) adapter.getItem(position);
        // The row goes back to its placeholder, as EventTripPlanFragment removes it.
        if (item.getTripPlanType() == TripPlanTransport.TRANSPORT_TRIP_TYPE) {
            adapter.deleteTransoprt(position);
        } else if (item.getTripPlanType() == TripPlanHotel.HOTEL_TRIP_TYPE) {
            adapter.deleteHotel(position);
        } else if (item.getTripPlanType() == TripPlanTaxi.TAXI_TRIP_TYPE) {
            adapter.deleteTaxi(position, ((TripPlanTaxi) item).getIsBefore());
        }
        RemoveTripPlanItemReqest removeTripPlanItemReqest = new RemoveTripPlanItemReqest(
                tripId,
                item.getCheckin_id(),
                null,
                getErrorListener()
        );
        queue.add(removeTripPlanItemReqest);
    }
    /**
     * Sends the checkin and type for the existing tripId. Both listeners are null, so the outcome
     * is not observed here.
     */
    private void updateTripPlan(int checkinId, int type) {
        UpdateTripPlanRequest updateTripPlanRequest = new UpdateTripPlanRequest(
                tripId,
                checkinId,
                type,
                NO_VALUE, 0, 0,
                null, null
        );
        queue.add(updateTripPlanRequest);
    }

    /**
     * On success the response's "trip_id" becomes tripId. If that key is missing, the
     * JSONException is printed and tripId keeps its previous value.
     */
    private void createTripPlan(int checkinId, int type) {
        CreateTripPlanRequest createTripPlanRequest = new CreateTripPlanRequest(
                checkinId,
                type,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            tripId = response.getInt("trip_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                getErrorListener()
        );
        queue.add(createTripPlanRequest);
    }

    /**
     * Only type 1, the event row, opens anything; other row types are ignored.
     */
    private void openTripItem(int position) {
        TripPlanSortType tripType = (TripPlanSortType) adapter.getItem(position);
        switch (tripType.getTripPlanType()) {
            case 1 : {
                long eventId = ((TripPlanEvent) tripType).getEvent_id();
                openEvent(eventId);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fetches the full event by id. On success it stores the event in the proxy as the open event
     * and starts EventDetailsActivity. Both the success and error paths call this fragment's
     * onResume directly.
     */
    private void openEvent(long eventId) {
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(
                eventId,
                new VolleySuccessListener<Event, JSONObject>() {
                    @Override
                    public void onResult(Event event) {
                        FinishPaymentScreen.this.onResume();
                        // The requested id is set on the fetched event before it is stored, so the
                        // proxy's event carries the id that was asked for.
                        event.setEventId(eventId);
                        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                        eventProxy.setOpenEvent(event);
                        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                        intent.putExtra("EVENT_ID_TAG", event.getId());
                        startActivity(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        FinishPaymentScreen.this.onResume();
                    }
                }
        );

        queue.add(eventJSObjRequest);
    }

}
