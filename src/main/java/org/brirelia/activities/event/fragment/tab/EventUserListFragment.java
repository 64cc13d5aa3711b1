/*
 * Shows one tab of an event's people list and an empty-state layout for sharing the event or
 * picking a home city. The tab is chosen by an int type read from the arguments. initView reads
 * the type and event, builds the RecyclerView and calls loadUserList. That method narrows the full
 * list passed under ALL_USERS_LIST to friends, favorites, people from the user's city or everyone.
 * A non-empty result is cached in mPassengerList so closing the search view can restore it after
 * filtering. Share buttons route through onClick to Facebook, Google+, VK or Twitter helpers, and
 * the VK and Facebook helpers set flags that onActivityResult consumes.
 */
package org.brirelia.activities.event.fragment.tab;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.android.gms.plus.PlusShare;
import com.perm.kate.api.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.api.FavoriteRequest;
import org.brirelia.activities.event.async.SaveProfileTask;
import org.brirelia.activities.event.async.SendProfileTask;
import org.brirelia.activities.event.fragment.BaseFragment;
import org.brirelia.activities.event.fragment.adapter.EventUsersAdapter;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.logic.api.FacebookSocial;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;
import org.brirelia.vkontakte.Account;
import org.brirelia.vkontakte.LoginActivity;

/**
 * Acts as the adapter's favorite and item click listener and as the click listener for every
 * button in both empty-state layouts, so all those callbacks arrive at this one instance.
 */
public class EventUserListFragment extends BaseFragment implements EventRefreshTabListener, View.OnClickListener, EventUsersAdapter.OnFavoriteChangeListener, EventUsersAdapter.OnItemClickListener {

    /**
     * Implemented by the host activity to hear about a successful favorite change; onAttach picks
     * it up only when the context implements it.
     */
    public interface OnTabRefreshListener {
        void tabRefresh();
    }

    /**
     * Argument key for the serializable full list of CheckInPeopleResponse that every tab filters
     * locally; without this key loadUserList shows nothing.
     */
    public static final String ALL_USERS_LIST = "all_users";

    private EventUsersAdapter eventUsersAdapter;
    private RecyclerView userRecyclerView;
    private View emptyView;
    private FrameLayout parentEmptyView;

    /**
     * Ordinal of CheckInPeopleResponse.USERS selecting which subset this tab shows, or -1 when the
     * argument is missing, in which case no list is loaded.
     */
    private int type;
    private Event event;
    private FacebookSocial facebookSocial;
    private Api api;
    private Account account = new Account();
    private long eventId = 0;
    /**
     * isVK is set by executeVkLogic and cleared in shareViaVK; isFaceBook is set by
     * executeFacebookLogic and cleared in onActivityResult, so each routes only the next activity
     * result.
     */
    private boolean isVK = false;
    private boolean isFaceBook = false;
    private boolean isTwitter = false;
    private SearchCitiesEditView citiesEditView;
    private OnTabRefreshListener mOnTabRefreshListener;
    /**
     * Own copy of the last non-empty list shown, so closing the search view can put the unfiltered
     * rows back into the adapter.
     */
    private List<CheckInPeopleResponse> mPassengerList;

    /**
     * Without arguments, both bundle reads in initView throw and are caught, so the fragment
     * returns before building its list.
     */
    public static EventUserListFragment newInstance() {
        return new EventUserListFragment();
    }

    public static EventUserListFragment newInstance(Bundle bundle) {
        EventUserListFragment fragment = new EventUserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabRefreshListener) {
            mOnTabRefreshListener = (OnTabRefreshListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        facebookSocial = new FacebookSocial(getActivity());
        facebookSocial.openSession(savedInstanceState);
        // Restores the saved VK account so the Api client starts with its stored access token;
        // shareViaVK swaps in a fresh token after a new login.
        account.restore(getActivity());
        api = new Api(account.access_token, "YOUR_VK_APP_ID");
    }

    @Override
    protected int getContentView() {
        return R.layout.event_user_list_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A null arguments bundle makes getInt throw, which is caught and treated as type -1.
        try {
            type = bundle.getInt("USER_CHECKIN_TAG", -1);

        } catch (RuntimeException e) {
            Log.d(EventUserListFragment.class.getSimpleName(), e.toString());
            type = -1;
        }
        try {
            // A null bundle ends initView here, before the list view exists; a bundle without
            // EVENT_TAG just leaves event null, and loadUserList then uses the open event.
            event = bundle.getParcelable("EVENT_TAG");
        } catch (RuntimeException e) {
            L.e(e.toString());
            return;
        }
        initListView();
        // Kept hidden until checkForUpdateUserList has a non-empty list to show.
        userRecyclerView.setVisibility(View.GONE);
        Log.v("USER_CHECKIN_TAG", String.valueOf(type));

        if (type != -1) {
            loadUserList();
        }
    }

    /**
     * Filters only once the text is longer than two characters; shorter text and submits return
     * false, leaving the SearchView's default handling. Example: "ab" does nothing, while "abc"
     * filters the adapter and returns true.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            boolean result = false;
            if (!TextUtils.isEmpty(newText) &&
                    newText.length() > 2)
            {
                String searchText = newText.trim();
                if (eventUsersAdapter != null && !TextUtils.isEmpty(searchText)) {
                    eventUsersAdapter.getFilter().filter(newText);
                }
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(onQueryTextListener);
        // Closing the search hands the adapter a copy of mPassengerList, so the cache is never
        // given to the adapter and stays the full list for the next close.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (mPassengerList != null) {
                    List<CheckInPeopleResponse> mPassengerListCopy = new ArrayList<>(mPassengerList);
                    eventUsersAdapter.addItems(mPassengerListCopy);
                }
                return false;
            }
        });
        // Looks up the searchable configuration for the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    }

    private void initListView() {
        // Called from initView once the content view exists; the adapter gets this fragment as
        // both its favorite listener and its item click listener.
        userRecyclerView = (RecyclerView) getView().findViewById(R.id.event_people_list);
        parentEmptyView = (FrameLayout) getView().findViewById(R.id.event_people_empty_view);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventUsersAdapter = new EventUsersAdapter(getActivity(), this);
        eventUsersAdapter.setOnItemClickListener(this);
        userRecyclerView.setAdapter(eventUsersAdapter);
    }

    /**
     * Uses the social share layout only when the profile has a city and this is the friends tab,
     * otherwise the city picker. Clearing the container first keeps repeated calls from stacking
     * layouts.
     */
    private void initEmptyView() {
        parentEmptyView.removeAllViews();
        if (isProfileCityPresent() && type == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
            emptyView = initFriendsShareView();
            parentEmptyView.addView(emptyView);
        } else {
            emptyView = initSearchMyRegionView();
            parentEmptyView.addView(emptyView);
        }
    }

    private View initFriendsShareView() {
        // Inflated without a parent, so it shows only once a caller adds it to parentEmptyView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_friends_event_emptyview, null);
        view.findViewById(R.id.imageButtonFacebook).setOnClickListener(this);
        view.findViewById(R.id.imageButtonGPlus).setOnClickListener(this);
        view.findViewById(R.id.imageButtonVk).setOnClickListener(this);
        view.findViewById(R.id.imageButtonTwitter).setOnClickListener(this);
        return view;
    }

    private View initSearchMyRegionView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.my_region_event_emptyview, null);
        view.findViewById(R.id.acceptCityButton).setOnClickListener(this);
        // Kept in a field so onClick can read the chosen city when acceptCityButton is pressed.
        citiesEditView = (SearchCitiesEditView) view.findViewById(R.id.citiesEditView);
        return view;
    }

    private boolean isProfileCityPresent() {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = proxy.getProfile();
        // True only for a loaded profile with a non-empty city name.
        return profile != null && !TextUtils.isEmpty(profile.getCity());
    }

    /**
     * Syncs the event with the EventProxy's open event. A missing event is replaced by the open
     * event, while a passed-in event takes the open event's total people count, or 0 when none is
     * open.
     */
    private void loadUserList() {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        if (event == null) {
            event = eventProxy.getOpenEvent();
        } else {
            // Example: an open event reporting 12 people sets this event to 12 and filtering runs;
            // with no open event the count becomes 0 and setCurrent(0) is called instead.
            event.setTotalPeople(eventProxy.getOpenEvent() != null ? eventProxy.getOpenEvent().getTotalPeople() : 0);
        }
        if (event != null) {
            if (event.getTotalPeople() > 0) {
                eventId = event.getEventId();
                Log.e(EventPeopleListJSONRequest.class.getSimpleName(), String.valueOf(eventId));
                Log.e(EventPeopleListJSONRequest.class.getSimpleName(), "type : " + type);
                // The people list comes only from the arguments and no request is made, so
                // refreshTab re-filters the same list.
                if (getArguments().containsKey(ALL_USERS_LIST)) {
                    ArrayList<CheckInPeopleResponse> checkInPeopleResponses = (ArrayList<CheckInPeopleResponse>)
                            getArguments().getSerializable(ALL_USERS_LIST);
                    // The friends and region tabs show their empty-state layout when the filter
                    // yields nothing; the favorites and all tabs leave the view as it is.
                    if (type == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
                        List<CheckInPeopleResponse> friends = getFriends(checkInPeopleResponses);
                        if (friends.size() == 0) {
                            initEmptyView();
                        } else {
                            checkForUpdateUserList(friends);
                        }
                    }
                    if (type == CheckInPeopleResponse.USERS.FAVORITE.ordinal()) {
                        checkForUpdateUserList(getFavorite(checkInPeopleResponses));
                    }
                    if (type == CheckInPeopleResponse.USERS.FROM_REGION.ordinal()) {
                        List<CheckInPeopleResponse> fromRegion = getPeoplesFromMyRegion(checkInPeopleResponses);
                        if (fromRegion.size() == 0) {
                            initEmptyView();
                        } else {
                            checkForUpdateUserList(fromRegion);
                        }
                    }
                    if (type == CheckInPeopleResponse.USERS.ALL.ordinal()) {
                        checkForUpdateUserList(checkInPeopleResponses);
                    }
                }
            } else {
                setCurrent(0);
            }
        }
    }

    /**
     * Picks the friends out of the event's people list.
     *
     * @param checkInPeopleResponseList - List<CheckInPeopleResponse>
     * @return - List<CheckInPeopleResponse>
     */
    List<CheckInPeopleResponse> getFriends(List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> friends = new ArrayList<>();
        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            if (checkInPeople.getFriend() == 1) {
                friends.add(checkInPeople);
            }
        }
        return friends;
    }

    /**
     * Picks the favorites out of the event's people list.
     */
    List<CheckInPeopleResponse> getFavorite(List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> favorites = new ArrayList<>();
        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            // Only the value 1 counts; onFavoriteChange uses the same test to choose between
            // adding and removing.
            if (checkInPeople.getFavorite() == 1) {
                favorites.add(checkInPeople);
            }
        }
        return favorites;
    }

    /**
     * Picks the people from the user's city out of the event's people list.
     */
    List<CheckInPeopleResponse> getPeoplesFromMyRegion(List<CheckInPeopleResponse> checkInPeopleResponseList) {
        List<CheckInPeopleResponse> myRegion = new ArrayList<>();
        // The preference city id wins, and 0 means none is set; only then is the profile's city id
        // used. If neither exists, city stays 0 and only people whose city id is 0 match.
        long city = UserPreferences.getCurrentCityId();
        if (city == 0) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            Profile profile = proxy.getProfile();
            // The profile may be missing, as in isProfileCityPresent.
            if (profile != null && profile.getCity() != null) city = profile.getCityId();
        }
        for (CheckInPeopleResponse checkInPeople : checkInPeopleResponseList) {
            if (checkInPeople.getCityId() == city) myRegion.add(checkInPeople);
        }
        return myRegion;
    }

    /**
     * Empty results are ignored, so the previous list and its visibility stay in place.
     */
    private void checkForUpdateUserList(List<CheckInPeopleResponse> result) {
        if (result.size() != 0) {
            updateUserList(result);
            userRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while detached. A null or empty list hides the recycler and adds emptyView if
     * the container has no child. A non-empty list is copied into mPassengerList before the
     * adapter receives it.
     */
    private void updateUserList(List<CheckInPeopleResponse> passengerList) {
        if (getActivity() != null) {
            if (passengerList == null || passengerList.size() == 0) {
                userRecyclerView.setVisibility(View.GONE);
                if (parentEmptyView.getChildCount() == 0)
                    parentEmptyView.addView(emptyView);
            } else {
                mPassengerList = new ArrayList<>(passengerList);
                eventUsersAdapter.addItems(passengerList);
            }
        }
    }

    private void openUserProfile(String userId) {
        Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", userId);
        startActivity(intent);
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and only while attached and when a message exists; the
                // list is left unchanged.
                if (getActivity() != null && error != null && error.getMessage() != null) {
                    Log.e(EventUserListFragment.class.getSimpleName(), error.getMessage());
                }
            }
        };
    }

    @Override
    public void refreshTab() {
       loadUserList();
    }

    @Override
    public void onClick(View v) {
        // The share buttons use the proxy's currently open event, not the event field.
        // NullPointerExceptions from the share helpers are caught and logged so a missing value
        // does not crash the click.
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        final Event event = eventProxy.getOpenEvent();
        switch (v.getId()) {
            case R.id.imageButtonFacebook:
                try {
                    executeFacebookLogic(event);
                } catch (NullPointerException ex) {
                    Log.d(EventUserListFragment.class.getSimpleName(), ex.toString());
                }
                break;
            case R.id.imageButtonGPlus:
                try {
                    executeGPlusLogic(event);
                } catch (NullPointerException ex) {
                    Log.d(EventUserListFragment.class.getSimpleName(), ex.toString());
                }
                break;
            case R.id.imageButtonVk:
                try {
                    executeVkLogic(event);
                } catch (NullPointerException ex) {
                    Log.d(EventUserListFragment.class.getSimpleName(), ex.toString());
                }
                break;
            case R.id.imageButtonTwitter:
                try {
                    executeTwitterLogic(event);
                } catch (NullPointerException ex) {
                    Log.d(EventUserListFragment.class.getSimpleName(), ex.toString());
                }
                break;
            // Nothing happens until the city view returns a selected city.
            case R.id.acceptCityButton: {
                City city = citiesEditView.getCity();
                if (city != null) acceptCity(city);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a Twitter web intent with the event name and page URL encoded as UTF-8. It targets an
     * installed app whose package starts with com.twitter, with the last such match winning;
     * otherwise the link opens in any app that handles it.
     */
    private void executeTwitterLogic(Event event) {
        if (event != null) {
            try {
                Uri tweetUri = Uri.parse(String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        URLEncoder.encode(event.getName(), "UTF-8"),
                        URLEncoder.encode(event.getPageUrl(), "UTF-8")));
                Intent i = new Intent(Intent.ACTION_VIEW, tweetUri);
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(i, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                        i.setPackage(info.activityInfo.packageName);
                }
                startActivity(i);
            } catch (UnsupportedEncodingException e) {
                makeMessage("Can't send a tweet");
            }
        }
    }

    private void makeMessage(final String message) {
        // Toasts only while attached, since getActivity may be null otherwise.
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each flag is cleared on the first result it sees, so only the result right after its
        // share flow is forwarded.
        if (isFaceBook) {
            isFaceBook = false;
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        if (isVK) {
            shareViaVK(data);
        }
    }

    /**
     * Needs the event under EVENT_TAG in the host activity's intent extras, not this fragment's
     * arguments, and a token in the login result. user_id is 0 when absent, and the Api is rebuilt
     * with the new token before posting.
     */
    private void shareViaVK(Intent data) {
        isVK = false;
        if (data != null) {
            Bundle eventBndl = getActivity().getIntent().getExtras();
            Bundle dataExtras = data.getExtras();
            if (eventBndl != null && eventBndl.containsKey("EVENT_TAG") &&
                    dataExtras != null && dataExtras.containsKey("token"))
            {
                Event event = (Event) eventBndl.getParcelable("EVENT_TAG");
                if (event != null) {
                    Log.v("USER-AUTH", event.getName()+"\n"+event.getLogoBigUrl()+"\n"+event.getPageUrl());
                    String token = data.getExtras().getString("token");
                    long user_id = data.getExtras().getLong("user_id");
                    api = new Api(token, "YOUR_VK_APP_ID");
                    createVKWallPost(event, user_id);
                }
            }
        }
    }

    private void createVKWallPost(final Event ev, final long user_id) {
        // Posts to the VK wall off the main thread, attaching the page URL, or the big logo URL
        // when the page URL is empty. Failures are only printed.
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    List<String> list;
                    list = new ArrayList<String>();
                    if (!TextUtils.isEmpty(ev.getPageUrl())) {
                        list.add(ev.getPageUrl());
                    } else {
                        list.add(ev.getLogoBigUrl());
                    }
                    api.createWallPost(user_id, ev.getName(),
                            list, null, false, false, false, null,
                            null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    private void executeFacebookLogic(Event event) throws NullPointerException {
        // Set before sharing so onActivityResult forwards the next result to the active Facebook
        // session.
        isFaceBook = true;
        if (event != null) {
            facebookSocial.share(event.getName(), event.getPageUrl(), event.getLogoBigUrl(), event.getDescription(), "");
        }
    }

    private void executeGPlusLogic(Event event) throws NullPointerException {
        if (event != null) {
            // Shares the event name as plain text, with its page URL as the content link.
            Intent shareIntent = new PlusShare.Builder(getActivity())
                    .setType("text/plain")
                    .setText(event.getName())
                    .setContentUrl(Uri.parse(event.getPageUrl()))
                    .getIntent();
            startActivityForResult(shareIntent, 0);
        }
    }

    private void executeVkLogic(Event event) {
        // The event is not passed on; shareViaVK reads it from the activity's intent once
        // LoginActivity returns.
        isVK = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 7);
    }

    /**
     * Saves and sends the profile in background tasks, reloads the list, and then swaps the city
     * picker for the share layout.
     */
    private void acceptCity(City city) {
        SaveProfileTask profileTask = new SaveProfileTask();
        profileTask.execute(city);
        sendProfile();
        loadUserList();
        parentEmptyView.removeAllViews();
        // After a city is accepted, the friends share layout replaces the city picker.
        emptyView = initFriendsShareView();
        parentEmptyView.addView(emptyView);
        parentEmptyView.requestLayout();
    }

    private void sendProfile() {
        // Hides the keyboard opened by the city search before sending.
        SystemUtils.hideKeyboard(getView());
        SendProfileTask profileTask = new SendProfileTask();
        profileTask.execute();
    }

    @Override
    public void onFavoriteChange(CheckInPeopleResponse people) {
        // 1 adds to favorites, 3 removes from them
        int method = 1;
        if (1 == people.getFavorite()) {
            method = 3;
        }

        // The same method value goes to FavoriteResponse, which sets the flag to 1 after an add
        // and to 0 after a removal.
        FavoriteRequest favoriteRequest = new FavoriteRequest(method,
                people.getUserId(),
                new FavoriteResponse(method, people),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("Error favorite change");
                    }
                });

        // Sent through the shared request queue; on error the failure is only logged and the local
        // flag stays unchanged.
        RequestQueueUtil.addRequest(getActivity(), favoriteRequest);
    }

    @Override
    public void onItemClick(CheckInPeopleResponse people) {
        // A user id of 0 means the person has no profile, so a toast replaces navigation; null
        // entries are ignored.
        if (people != null && people.getUserId() == 0) {
            Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
        } else if (people != null) {
            openUserProfile(String.valueOf(people.getUserId()));
        }
    }

    /**
     * Holds the method and the person so a successful response can update the local flag without
     * reloading the list.
     */
    private class FavoriteResponse implements Response.Listener<JSONObject> {
        private int mMethod;
        private CheckInPeopleResponse mPeople;

        FavoriteResponse(int method, CheckInPeopleResponse people) {
            mMethod = method;
            mPeople = people;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Any method other than 1 counts as a removal.
            if (mMethod == 1) {
                mPeople.setFavorite(1);
            } else {
                mPeople.setFavorite(0);
            }
            // Redraws the rows for the new flag, then lets the host refresh its tabs if it is
            // listening.
            eventUsersAdapter.notifyDataSetChanged();

            if (mOnTabRefreshListener != null) {
                mOnTabRefreshListener.tabRefresh();
            }
        }
    }
}
