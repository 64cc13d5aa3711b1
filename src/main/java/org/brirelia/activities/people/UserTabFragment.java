/*
 * Shows the people of the open event on four pages that match the four tabs added in
 * initialiseTabHost. onViewCreated reads the open event from the event proxy, shows a blocking
 * progress dialog, and queues one Volley request with the ALL category ordinal. On success the
 * JSON array is parsed with Gson, and the same list goes to four EventUserListFragment pages that
 * differ only in their category ordinal. The adapter is then installed and the dialog dismissed.
 * The error path only dismisses the dialog and logs the message. Both callbacks skip all work once
 * the fragment has no activity.
 */
package org.brirelia.activities.people;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;

public class UserTabFragment extends BaseTabFragment implements EventChangeTabListener {
    /**
     * Assigned only in the success callback.
     */
    private EventTabsAdapter eventTabAdapter;
    private ProgressDialog progressDialog;

    public static UserTabFragment newInstance() {
        return new UserTabFragment();
    }

    /**
     * getFragments reads an Event under "EVENT_TAG" from these arguments, so a bundle without it
     * gives pages that carry only their category.
     */
    public static UserTabFragment newInstance(Bundle bundle) {
        UserTabFragment edf = new UserTabFragment();
        edf.setArguments(bundle);
        return edf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackgroundColor(Color.WHITE);
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event = eventProxy.getOpenEvent();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please wait!");
        // The count is shown only when known. For example, 42 gives "loading - 42 users...", and
        // null gives just "loading - ".
        progressDialog.setMessage("loading - " + (event.getTotalPeople() != null ? event.getTotalPeople() + " users..." : ""));
        // Not cancelable, so the dialog stays until a listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        EventPeopleListJSONRequest jsObjRequest = new EventPeopleListJSONRequest(event.getEventId(), CheckInPeopleResponse.USERS.ALL.ordinal(), 0, 1000, getSuccessListener(), getErrorListener());
        RequestQueueUtil.addRequest(getActivity(), jsObjRequest);
    }

    private Response.Listener<JSONArray> getSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A reply arriving after the fragment was detached is dropped.
                if (getActivity() == null) return;
                // The TypeToken keeps the element type, so Gson builds CheckInPeopleResponse
                // objects.
                List<CheckInPeopleResponse> result = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<CheckInPeopleResponse>>() {
                }.getType());
                List<Fragment> fragments = getFragments(result);
                // Pages are hosted by the activity's fragment manager, not this fragment's child
                // manager.
                eventTabAdapter = new EventTabsAdapter(getActivity().getSupportFragmentManager(), fragments);
                mViewPager.setAdapter(eventTabAdapter);
                mViewPager.setOnPageChangeListener(UserTabFragment.this);
                // A limit of 3 with four pages keeps all of them alive. From any index 0 to 3,
                // three pages on each side cover the rest.
                mViewPager.setOffscreenPageLimit(3);
                mViewPager.setCurrentItem(0, true);
                progressDialog.dismiss();
            }
        };
    }


    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    if (error != null && error.getMessage() != null) {
                        Log.e(EventUserListFragment.class.getSimpleName(), error.getMessage());
                    }

                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getItem returns the stored page objects, so each of the four pages receives the result
        // in order 0 to 3.
        int fragmentCount = eventTabAdapter.getCount();

        for (int i = 0; i < fragmentCount; ++i) {
            Fragment fragment = eventTabAdapter.getItem(i);

            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initialiseTabHost() {
        // The tab tags "0" to "3" line up with the page order built in getFragments.
        addTab(mTabHost.newTabSpec(0 + "").setIndicator(getActivity().getString(R.string.all_user_list)));
        addTab(mTabHost.newTabSpec(1 + "").setIndicator(getActivity().getString(R.string.friends_user_list)));
        addTab(mTabHost.newTabSpec(2 + "").setIndicator(getActivity().getString(R.string.region_user_list)));
        addTab(mTabHost.newTabSpec(3 + "").setIndicator(getActivity().getString(R.string.favorite_user_list)));
    }

    /**
     * Builds the pages in tab order: all, friends, region, favorites. Only the first page gets
     * this fragment as its target, with request code 0.
     */
    private List<Fragment> getFragments(List<CheckInPeopleResponse> checkInPeopleResponsesList) {

        Bundle bndl = new Bundle();
        Bundle argBndl = getArguments();
        Event event = null;
        if (argBndl != null) event = argBndl.getParcelable("EVENT_TAG");

        List<Fragment> fList = new ArrayList<>();
        Fragment fragment = EventUserListFragment.newInstance(putEventToFragment(event, bndl,
                CheckInPeopleResponse.USERS.ALL.ordinal(), checkInPeopleResponsesList));
        fragment.setTargetFragment(this, 0);
        fList.add(fragment);
        // Each page needs its own bundle. A shared one would leave every page holding the last
        // ordinal written.
        Bundle bundleFr = new Bundle();
        fList.add(EventUserListFragment.newInstance(putEventToFragment(event, bundleFr,
                CheckInPeopleResponse.USERS.FRIEDS.ordinal(), checkInPeopleResponsesList)));

        Bundle bundleReg = new Bundle();
        fList.add(EventUserListFragment.newInstance(putEventToFragment(event, bundleReg,
                CheckInPeopleResponse.USERS.FROM_REGION.ordinal(), checkInPeopleResponsesList)));

        Bundle bundleFavorite = new Bundle();
        fList.add(EventUserListFragment.newInstance(putEventToFragment(event, bundleFavorite,
                CheckInPeopleResponse.USERS.FAVORITE.ordinal(), checkInPeopleResponsesList)));
        return fList;
    }

    /**
     * Writes into and returns the given bundle. With a null event only the ordinal is stored. For
     * example, a FRIEDS page then holds just USER_CHECKIN_TAG set to that ordinal, with no people
     * list and no event.
     */
    private Bundle putEventToFragment(Event event, Bundle bundle, int ordinal, List<CheckInPeopleResponse> peopleResponseArrayList) {
        if (event != null) {
            bundle.putSerializable("all_users", (Serializable) peopleResponseArrayList);
            bundle.putInt("USER_CHECKIN_TAG", ordinal);
            bundle.putParcelable("EVENT_TAG", event);
        } else bundle.putInt("USER_CHECKIN_TAG", ordinal);
        return bundle;
    }

    @Override
    public void setCurrentVisibleTab(int position) {
        // Scrolls with animation to the page whose index matches the chosen tab.
        mViewPager.setCurrentItem(position, true);
    }

    /**
     * Serves the pre-built pages. FragmentPagerAdapter asks getItem only for a page it has not
     * already added.
     */
    class EventTabsAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public EventTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
