/*
 * Shows a paged activity feed in a list and opens details for tapped entries. initView sets up a
 * bottom lazy-loading controller and requests the first page using the current time in seconds.
 * Each response is parsed with Gson and either creates the adapter or is appended to it, and its
 * size decides whether more pages may be requested. Scrolling near the end asks for the next page,
 * with the last entry's date as the cursor. Event taps first fetch the full event, hotel taps open
 * details directly, and avatar taps open the user's profile.
 */
package org.brirelia.feed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.event.EventProxy;
import org.brirelia.feed.entities.Feed;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.model.Model;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

public class FeedsFragment extends BaseListFragment implements FeedsAdapter.OnClickUserProfileListener {

    /**
     * Sent to the server as the page size, and compared against each response to detect the last
     * page.
     */
    private static final int FEED_LIMIT = 33;

    private FeedsAdapter adapter;
    private LazyLoadingListController loadingController;

    public static FeedsFragment newInstance() {
        FeedsFragment fragment = new FeedsFragment();
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes every item, including any that the superclass
        // added.
        menu.clear();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        super.onItemClick(view, position, id);

        // The id argument is the adapter's item id, which is the action's id, so it serves below
        // as the event or hotel id.
        Feed feed = adapter.getItem(position);
        switch (adapter.getItemType(position)) {
            case EVENT:
                loadEvent(id);
                break;
            case HOTEL:
                openHotel(id, feed);
                break;
            case TRAIN:
                openTrain(feed);
                break;
            case PLANE:
                openPlane(feed);
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.initView(savedInstanceState);
        listView.setBackgroundColor(Color.WHITE);
        loadingController = new LazyLoadingListController(listView, LazyLoadingListController.LoadingType.BOTTOM);
        loadingController.setLoadMoreListener(new LazyLoadingListController.LoadMoreListener() {
            @Override
            public void loadMore() {
                // The adapter's date is divided by 1000 to give the seconds that the feed URL
                // expects; before the first page arrives, the current time is used instead.
                if (adapter != null)
                    loadFeed(adapter.getLastItemDate() / 1000);
                else
                    loadFeed(System.currentTimeMillis() / 1000);
            }
        });
        loadFeed(System.currentTimeMillis() / 1000);
    }

    private void openHotel(long id, Feed feed) {
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        intent.putExtra("hotelId", id);
        intent.putExtra("name", feed.getAction().getTitle());
        startActivity(intent);
    }

    private void openTrain(Feed feed) {

    }

    private void openPlane(Feed feed) {

    }

    /**
     * The progress dialog is dismissed on success and on error; the error path then uses the
     * shared error listener.
     */
    private void loadEvent(long id) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        final Response.ErrorListener errorListener = getErrorListener();
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(id, new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                progressDialog.dismiss();
                openEvent(event);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                errorListener.onErrorResponse(error);
            }
        });
        // This uses the fragment's requestQueue, the same one loadFeed uses.
        requestQueue.add(eventJSObjRequest);
    }

    private void openEvent(Event event) {
        // The event is handed over through the shared proxy rather than through intent extras, so
        // it has to be set before the activity starts.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(event);
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivity(intent);
    }

    private void loadFeed(long timestamp) {
        Log.e(getTag(), "loadFeed timestamp : " + timestamp);

        showLoading(true);

        JSONArrayRequest request = new JSONArrayRequest(getUrl(timestamp), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("JSONArrayRequest", "response : " + response);
                showLoading(false);
                Type collectionType = new TypeToken<List<Feed>>() {
                }.getType();
                // The TypeToken keeps the generic element type, so Gson builds a list of Feed
                // objects from the array.
                List<Feed> feeds = GsonUtils.getGson().fromJson(response.toString(), collectionType);

                // A short page means nothing is left to load: with 20 entries canLoadMore becomes
                // false, while with 33 it stays true.
                if (feeds.size() < FEED_LIMIT) {
                    loadingController.setCanLoadMore(false);
                } else {
                    loadingController.setCanLoadMore(true);
                }

                // Hiding the footer clears the controller's loading flag, and that is what lets
                // the next scroll request another page.
                loadingController.showLoading(false);
                updateList(feeds);
            }
        }, getErrorListener());
        requestQueue.add(request);
    }

    private String getUrl(long timestamp) {
        // For a timestamp of 1000 this yields RestUrls.FEED followed by
        // "?filter=7&limit=33&timestamp=1000".
        return RestUrls.FEED + "?filter=7&limit=" + FEED_LIMIT + "&timestamp=" + timestamp;
    }

    private void updateList(List<Feed> feeds) {
        // The first page creates the adapter around the parsed list; later pages are appended, so
        // rows stay in arrival order.
        if (adapter == null) {
            adapter = new FeedsAdapter(getActivity(), feeds);
            adapter.setClickUserProfileListener(this);
            setAdapter(adapter);
        } else {
            adapter.addItems(feeds);
        }
    }

    @Override
    public void onClickUserProfile(String userId) {
        Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", userId);
        startActivity(previewMessage);
    }
}
