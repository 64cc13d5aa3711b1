/*
 * Shows a list of friend profiles fetched from the friends endpoint, sorted by name and grouped by
 * first letter through AlphabetAdapter. initView sets up the list with an empty adapter and starts
 * loadFeed. The network response is parsed with Gson into profiles and handed to the adapter,
 * which replaces its contents. Tapping a row opens the profile screen for that row's profile id.
 */
package org.brirelia.activities.people.friends;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.people.friends.adapters.AlphabetAdapter;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.profile.ProfileDeserializer;
import org.brirelia.profile.model.Profile;
import org.brirelia.web.params.RestUrls;

public class FriendsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final long MILLIS = 1000;
    private long lastId;
    private AlphabetAdapter bookListAdapter;
    private static final int FEED_LIMIT = 20;


    public static FriendsListFragment newInstance() {
        FriendsListFragment fragment = new FriendsListFragment();
        return fragment;
    }

    public FriendsListFragment newInstance(Bundle args) {
        FriendsListFragment fragment = new FriendsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected int getContentView() {
        return R.layout.fragment_my_friends_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without an inflated root view there is nothing to bind, so the list is neither set up
        // nor loaded.
        if (getView() == null) {
            return;
        }
        final ListView listView = (ListView) getView().findViewById(R.id.friends_list);
        View emptyView = getView().findViewById(R.id.emptyView);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // response arrives.
        listView.setEmptyView(emptyView);
        // The adapter starts empty and must exist before the request is sent, because both the
        // response handler and onItemClick use it.
        bookListAdapter = new AlphabetAdapter(getActivity(), new ArrayList<Profile>());
        listView.setAdapter(bookListAdapter);
        listView.setOnItemClickListener(this);
        loadFeed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's sorted contents, so the id passed on belongs to the
        // row that was tapped.
        openUserProfile(bookListAdapter.getItem(position).getId());

    }

    private void openUserProfile(String userId) {
        // Opens ProfileFragmentActivity with the profile id as a string extra, and expects no
        // result back.
        Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", userId);
        startActivity(previewMessage);
    }

    private void loadFeed() {
        // On success, updateList turns the loading indicator off again; failures go to the
        // inherited error listener.
        showLoading(true);
        JSONArrayRequest request = new JSONArrayRequest(RestUrls.FRIENDS, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("JSONArrayRequest", "response : " + response);
                        // The TypeToken keeps the List<Profile> element type, which List.class
                        // alone would lose to erasure, so Gson builds Profile objects.
                        Type trev = new TypeToken<List<Profile>>() {
                        }.getType();
                        GsonBuilder builder = new GsonBuilder();
                        // Profiles are built by ProfileDeserializer instead of by Gson's
                        // field-by-field default.
                        builder.registerTypeAdapter(Profile.class, new ProfileDeserializer());
                        Gson gson = builder.create();
                        List<Profile> profiles = gson.fromJson(response.toString(), trev);
                        updateList(profiles);
                    }
                },
                getErrorListener());
        // Volley runs the request asynchronously and delivers onResponse on the main thread, so
        // updateList can touch the adapter directly.
        requestQueue.add(request);
    }

    private void updateList(List<Profile> profiles) {
        // The adapter sorts the profiles by name and replaces its whole contents, so each response
        // replaces the list rather than appending to it.
        bookListAdapter.updateAdapter(profiles);
        showLoading(false);
    }

}
