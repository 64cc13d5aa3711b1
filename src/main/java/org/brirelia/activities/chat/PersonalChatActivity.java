/*
 * Runs one group's chat, identified by the EXTRA_GROUP_ID extra, and keeps a copy of it in the
 * local database. onCreate shows the stored messages and users through showStoredChat, then
 * loadHistory fetches the server's copy. Each response is shown through showChat and then handed
 * to SaveChatRunnable, which rewrites the stored copy off the main thread. mGroupId, set once in
 * onCreate, scopes the requests, the broadcast check, the stored query and the save. Requests
 * carry TAG, so onDestroy can cancel them before releasing the database helper.
 */
package org.brirelia.activities.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.chat.adapters.PersonalChatAdapter;
import org.brirelia.activities.chat.api.MessagesChatRequest;
import org.brirelia.activities.chat.api.SendMessageRequest;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.chat.entity.NewChatUser;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * The chat of one group: its messages, oldest first, and a field to write to the group. The
 * stored copy of the chat shows at once; the server's history, {"messages": [NewChatMessage],
 * "users": [NewChatUser]}, replaces it and is stored in turn. A sent message, and a pushed one for
 * this group (ACTION_CHAT_MESSAGE), makes the history load again.
 */
public class PersonalChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the Volley request tag that onDestroy cancels by, and as the log tag.
     */
    private static final String TAG = PersonalChatActivity.class.getSimpleName();

    /**
     * Broadcast by the push service for each new chat message, with the extras "group_id" (long),
     * "image", "username" and "message".
     */
    public static final String ACTION_CHAT_MESSAGE = PersonalChatActivity.class.getName() + ".ACTION_CHAT_MESSAGE";

    /**
     * Extras of this screen: the group's id (long) and its name for the title.
     */
    public static final String EXTRA_GROUP_ID = "group_id";
    /**
     * When this extra is missing, the title falls back to the group list's title string.
     */
    public static final String EXTRA_GROUP_NAME = "group_name";

    /**
     * Keys of the history response object; a missing key parses as an empty list.
     */
    private static final String MESSAGES = "messages";
    private static final String USERS = "users";

    /**
     * Read once from the intent, and 0 when the extra is missing.
     */
    private long mGroupId;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressBar;

    private TextView mNoResultMessage;

    private EditText mMessageEditText;

    private Button mSendButton;

    private PersonalChatAdapter mAdapter;

    private DatabaseHelper mDatabaseHelper;

    private final BroadcastReceiver mChatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read as a long, so an extra that is missing or stored under another type reads as 0.
            long groupId = intent.getLongExtra("group_id", 0);
            // A push whose group id could not be read arrives as 0, so it may be this chat's too.
            if (groupId == mGroupId || groupId == 0) {
                loadHistory();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);

        mGroupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String name = getIntent().getStringExtra(EXTRA_GROUP_NAME);
            actionBar.setTitle(name != null ? name : getString(R.string.chat_groups_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mNoResultMessage = (TextView) findViewById(R.id.no_result_message);
        mMessageEditText = (EditText) findViewById(R.id.message_edit_text);
        mSendButton = (Button) findViewById(R.id.send_message);
        mSendButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The newest messages are at the bottom, next to the field.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PersonalChatAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The helper must be obtained before showStoredChat reads from it, and it is released once
        // in onDestroy.
        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        showStoredChat();
        // The spinner shows only when nothing was stored; otherwise the stored chat stays visible
        // while the server is asked.
        mProgressBar.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // The first load starts here, not in onResume. Coming back to the screen therefore reloads
        // only if a broadcast or a send asks for it.
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_CHAT_MESSAGE);
        // The receiver is active only between onResume and onPause. RECEIVER_NOT_EXPORTED is
        // passed from Android 13, where that overload exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from this app's own push service.
            registerReceiver(mChatMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mChatMessageReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // Balances the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mChatMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG first means no late response reaches the views after the screen is
        // destroyed.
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

    /**
     * The send button. Blank text is not sent; the text stays in the field until the server has
     * taken it.
     */
    @Override
    public void onClick(View v) {
        String text = mMessageEditText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The button stays disabled until one of the listeners runs, so a double tap cannot post
        // the same text twice.
        mSendButton.setEnabled(false);
        // R.string.app_id must hold a decimal integer, since Integer.parseInt throws otherwise.
        int appId = Integer.parseInt(getString(R.string.app_id));
        SendMessageRequest request = new SendMessageRequest(Request.Method.POST, text, mGroupId, appId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mSendButton.setEnabled(true);
                        mMessageEditText.setText("");
                        // The sent message appears through this reload rather than being added to
                        // the adapter.
                        loadHistory();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG + ": send: " + error);
                        mSendButton.setEnabled(true);
                        Toast.makeText(PersonalChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        request.setTag(TAG);
        RequestQueueUtil.addRequest(this, request);
    }

    private void loadHistory() {
        MessagesChatRequest request = new MessagesChatRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so both the success path and the parse-failure path leave
                // it off.
                mProgressBar.setVisibility(View.GONE);
                List<NewChatMessage> messages;
                List<NewChatUser> users;
                try {
                    // Both arrays must parse. A malformed element in either one fails the whole
                    // response, and the chat already on screen stays as it was.
                    messages = parse(response.optJSONArray(MESSAGES), new TypeToken<List<NewChatMessage>>() {
                    });
                    users = parse(response.optJSONArray(USERS), new TypeToken<List<NewChatUser>>() {
                    });
                } catch (JsonParseException e) {
                    L.e(TAG + ": history: " + e);
                    onLoadFailed();
                    return;
                }
                // The chat is shown before the save is queued; the save works on its own copies of
                // the two lists.
                showChat(messages, users);
                ExecutorServiceUtil.getSingleThreadPoolService()
                        .submit(new SaveChatRunnable(PersonalChatActivity.this, mGroupId, messages, users));
            }
        }, mGroupId, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(TAG + ": history: " + error);
                onLoadFailed();
            }
        });
        request.setTag(TAG);
        RequestQueueUtil.addRequest(this, request);
    }

    /**
     * Returns a new empty list for a missing array or a null Gson result, so callers never see
     * null. A malformed element throws JsonParseException up to the caller.
     */
    private static <T> List<T> parse(JSONArray array, TypeToken<List<T>> type) {
        if (array == null) {
            return new ArrayList<>();
        }
        List<T> list = GsonUtils.getGson().fromJson(array.toString(), type.getType());
        return list != null ? list : new ArrayList<T>();
    }

    private void onLoadFailed() {
        mProgressBar.setVisibility(View.GONE);
        // The stored chat, if any, stays on screen.
        mNoResultMessage.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        Toast.makeText(this, R.string.chat_load_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an id-to-user map for the adapter; if two users share an id, the later one in the
     * list wins.
     */
    private void showChat(List<NewChatMessage> messages, List<NewChatUser> users) {
        Map<Long, NewChatUser> userMap = new HashMap<>();
        for (NewChatUser user : users) {
            userMap.put(user.getId(), user);
        }
        // The users go first: setChatMessage redraws the rows, setChatUserMap does not.
        mAdapter.setChatUserMap(userMap);
        // The adapter gets its own copy of the list rather than the caller's.
        mAdapter.setChatMessage(new ArrayList<>(messages));
        mNoResultMessage.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        if (!messages.isEmpty()) {
            // Scrolls to the last index so the newest message is visible; with 8 messages that is
            // position 7.
            mRecyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * The chat as stored by the last load, shown until the server answers.
     */
    private void showStoredChat() {
        // Errors are only logged; the screen then waits for the server as if nothing were stored.
        try {
            Dao<NewChatMessage, Long> messageDao = mDatabaseHelper.getDao(NewChatMessage.class);
            Dao<NewChatUser, Long> userDao = mDatabaseHelper.getDao(NewChatUser.class);
            // Fetches only this group's rows, oldest first by crDate, the same order the server
            // history is shown in. SelectArg binds the id as a query parameter.
            List<NewChatMessage> messages = messageDao.queryBuilder()
                    .orderBy(NewChatMessage.CR_DATE, true)
                    .where().eq(NewChatMessage.GROUP_ID, new SelectArg(mGroupId))
                    .query();
            // With no stored messages nothing is shown, so the adapter stays empty and onCreate
            // shows the spinner.
            if (!messages.isEmpty()) {
                showChat(messages, userDao.queryForAll());
            }
        } catch (SQLException e) {
            L.e(TAG + ": stored chat: " + e);
        }
    }

    /**
     * Replaces the stored messages of one group with the loaded ones, keeps their authors, and
     * marks the stored group as read, since its messages have just been shown.
     */
    private static class SaveChatRunnable implements Runnable {

        /**
         * The application context is kept so the task holds no reference to the activity after it
         * finishes.
         */
        private final Context mContext;
        private final long mGroupId;
        private final List<NewChatMessage> mMessages;
        private final List<NewChatUser> mUsers;

        SaveChatRunnable(Context context, long groupId, List<NewChatMessage> messages, List<NewChatUser> users) {
            mContext = context.getApplicationContext();
            mGroupId = groupId;
            // The lists are copied when the task is created on the main thread, so later changes
            // to the caller's lists do not reach the save.
            mMessages = new ArrayList<>(messages);
            mUsers = new ArrayList<>(users);
        }

        @Override
        public void run() {
            // The task takes and releases its own helper reference. The activity's release in
            // onDestroy therefore does not close the database under a save that is still running.
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
            try {
                final Dao<NewChatMessage, Long> messageDao = databaseHelper.getDao(NewChatMessage.class);
                final Dao<NewChatUser, Long> userDao = databaseHelper.getDao(NewChatUser.class);
                final Dao<Group, Long> groupDao = databaseHelper.getDao(Group.class);
                // The old rows are deleted first, so the loaded list fully replaces this group's
                // stored messages, including ones no longer on the server.
                messageDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        DeleteBuilder<NewChatMessage, Long> delete = messageDao.deleteBuilder();
                        delete.where().eq(NewChatMessage.GROUP_ID, new SelectArg(mGroupId));
                        delete.delete();
                        for (NewChatMessage message : mMessages) {
                            message.setGroupId(mGroupId);
                            messageDao.create(message);
                        }
                        for (NewChatUser user : mUsers) {
                            // createOrUpdate keeps one row per user id and never deletes users
                            // here, so authors stored for other groups remain.
                            userDao.createOrUpdate(user);
                        }
                        UpdateBuilder<Group, Long> update = groupDao.updateBuilder();
                        // Clears the stored unread count for this group; that count is what the
                        // group list's readStoredGroups shows before its own server load.
                        update.updateColumnValue(Group.NEW_MESSAGE, 0);
                        update.where().eq(Group.ID, new SelectArg(mGroupId));
                        update.update();
                        return null;
                    }
                });
            } catch (Exception e) {
                // A failure at any step is only logged; the screen already shows the loaded chat
                // either way.
                Log.e(TAG, "Can't save chat: " + e);
            } finally {
                // Released in finally, so the getHelper above is matched by exactly one release
                // even when saving fails.
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
