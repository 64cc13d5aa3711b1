/*
 * Shows the user's chat groups sorted newest conversation first. onCreate fills the list from the
 * local database through readStoredGroups. After that, every onResume, pull-to-refresh and pushed
 * chat broadcast calls loadGroups, whose Volley listener parses the "groups" array with
 * ChatGroupDeserialization, hands the result to SaveGroupRunnable on a single-thread executor and
 * shows it. mGroupList is the one sorted copy given to the adapter, and whether it is empty
 * decides if the spinner or the empty message shows. Every request carries TAG, so onDestroy can
 * cancel them before the database helper is released.
 */
package org.brirelia.activities.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.chat.adapters.ChatGroupAdapter;
import org.brirelia.activities.chat.api.GroupListRequest;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

/**
 * The user's chat groups ("Messages"), latest conversation first, each with its last message and
 * the number of unread messages. The stored list shows at once and the server's list replaces it
 * whenever the screen comes back or a chat message is pushed. A tap opens the group's chat.
 */
public class ChatGroupActivity extends AppCompatActivity implements ChatGroupAdapter.OnGroupClick,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Doubles as the Volley request tag, so cancelAll(TAG) in onDestroy drops only this screen's
     * requests, and as the log prefix.
     */
    private static final String TAG = ChatGroupActivity.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ProgressBar mProgressBar;

    private TextView mNoResultMessage;

    private ChatGroupAdapter mAdapter;

    /**
     * Always a fresh sorted copy made by showGroups. Because it starts empty, a loadGroups call
     * with no stored groups shows the spinner.
     */
    private List<Group> mGroupList = new ArrayList<>();

    /**
     * Taken from OpenHelperManager in onCreate and released in onDestroy; each getHelper must be
     * matched by exactly one releaseHelper.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * A pushed chat message changes a group's last message and unread count, so the list is asked
     * for again.
     */
    private final BroadcastReceiver mChatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGroups();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_groups);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.chat_groups_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mNoResultMessage = (TextView) findViewById(R.id.no_result_message);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatGroupAdapter(this);
        mAdapter.setGroupClick(this);
        recyclerView.setAdapter(mAdapter);

        // The helper must exist before readStoredGroups runs. The stored list then shows without
        // waiting for the network load that onResume starts.
        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        showGroups(readStoredGroups());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PersonalChatActivity's receiver listens for the same action, so one push refreshes both
        // this list and an open chat.
        IntentFilter filter = new IntentFilter(PersonalChatActivity.ACTION_CHAT_MESSAGE);
        // The three-argument form with RECEIVER_NOT_EXPORTED is used only from Android 13, where
        // registerReceiver takes that flag; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from this app's own push service.
            registerReceiver(mChatMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mChatMessageReceiver, filter);
        }
        // Unread counts change while a chat is open, so the list is fetched on every return.
        loadGroups();
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume, since unregistering a receiver that is not
        // registered throws. Pushes that arrive while paused are covered by the load in the next
        // onResume.
        unregisterReceiver(mChatMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG keeps a late response from touching the views after the screen is gone
        // and the helper is released below.
        RequestQueueUtil.getQueue(this).cancelAll(TAG);
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        loadGroups();
    }

    @Override
    public void onGroupClick(Group group) {
        // Opening the chat reads its messages, so the badge goes at once.
        group.setNewMessage(0);
        // Only the in-memory group changes here. The next server list replaces it with the
        // server's own count.
        mAdapter.notifyDataSetChanged();

        Intent intent = new Intent(this, PersonalChatActivity.class);
        intent.putExtra(PersonalChatActivity.EXTRA_GROUP_ID, group.getId());
        intent.putExtra(PersonalChatActivity.EXTRA_GROUP_NAME, group.getName());
        startActivity(intent);
    }

    /**
     * Returns every stored Group in table order, and showGroups sorts them. A database error is
     * logged and gives an empty list, so the screen simply waits for the server.
     */
    private List<Group> readStoredGroups() {
        try {
            Dao<Group, Long> dao = mDatabaseHelper.getDao(Group.class);
            return dao.queryForAll();
        } catch (SQLException e) {
            L.e(TAG + ": stored groups: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Each call queues a new request even if one is already running; whichever response arrives
     * last decides the list shown.
     */
    private void loadGroups() {
        // The spinner shows only while there is nothing to look at yet.
        if (mGroupList.isEmpty() && !mSwipeRefreshLayout.isRefreshing()) {
            mNoResultMessage.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        GroupListRequest request = new GroupListRequest(getGroupsListener(), getErrorListener());
        request.setTag(TAG);
        RequestQueueUtil.addRequest(this, request);
    }

    private Response.Listener<JSONObject> getGroupsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<Group> groupList;
                try {
                    // optJSONArray gives null for a missing or non-array "groups", which is parsed
                    // as "[]", so an absent key means no groups rather than a failure.
                    JSONArray groups = response.optJSONArray("groups");
                    // The custom deserializer lets groups without text, date or count still parse.
                    // Only a non-object or id-less element throws, and that fails the whole
                    // response.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Group.class, new ChatGroupDeserialization())
                            .create();
                    groupList = gson.fromJson(groups != null ? groups.toString() : "[]",
                            new TypeToken<List<Group>>() {
                            }.getType());
                } catch (JsonParseException e) {
                    L.e(TAG + ": groups: " + e);
                    onLoadFailed();
                    return;
                }
                // The single-thread executor keeps database writes off the main thread and runs
                // them one at a time in the order they were submitted.
                ExecutorServiceUtil.getSingleThreadPoolService()
                        .submit(new SaveGroupRunnable(groupList, ChatGroupActivity.this));
                // stopLoading must come before showGroups, because showGroups shows the empty
                // message only when the spinner is hidden. In the other order, an empty server
                // list would leave both the spinner and the message hidden.
                stopLoading();
                showGroups(groupList);
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(TAG + ": groups: " + error);
                onLoadFailed();
            }
        };
    }

    /**
     * Shared by the parse-failure path and the network-error path.
     */
    private void onLoadFailed() {
        stopLoading();
        // The stored list, if any, stays on screen.
        mNoResultMessage.setVisibility(mGroupList.isEmpty() ? View.VISIBLE : View.GONE);
        Toast.makeText(this, R.string.chat_load_failed, Toast.LENGTH_SHORT).show();
    }

    private void stopLoading() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The list is copied before sorting, so the caller's list, which is also handed to
     * SaveGroupRunnable, is not reordered while it is being saved.
     */
    private void showGroups(List<Group> groupList) {
        mGroupList = new ArrayList<>(groupList);
        // Latest conversation first.
        Collections.sort(mGroupList, new Comparator<Group>() {
            @Override
            public int compare(Group group1, Group group2) {
                // Sorts descending by crDate without subtracting, so long values cannot overflow
                // an int result. For example, crDates 100 and 200 compare as 1, which puts 200
                // first. Groups without a date parse to 0 and end up last.
                return group1.getCrDate() < group2.getCrDate()
                        ? 1 : group1.getCrDate() > group2.getCrDate() ? -1 : 0;
            }
        });
        mAdapter.setGroupList(mGroupList);
        // The empty message shows only when there are no groups and no first load is still showing
        // the spinner.
        mNoResultMessage.setVisibility(mGroupList.isEmpty() && mProgressBar.getVisibility() != View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }
}
