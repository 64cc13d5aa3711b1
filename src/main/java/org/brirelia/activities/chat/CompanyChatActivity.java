/*
 * Shows the club chat history and sends new messages to it, with no local storage. Every load
 * replaces the adapter's list with the server's JSON array, parsed through GsonUtils. onCreate
 * shows the spinner and loads once; after that, only a successful send or an
 * ACTION_COMPANY_CHAT_MESSAGE broadcast received while resumed loads again. The send button stays
 * disabled while a post is in flight, so at most one send from this screen is pending. Requests
 * are tagged with TAG and cancelled in onDestroy.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.chat.adapters.ChatCompanyAdapter;
import org.brirelia.activities.chat.api.MessagesCompanyChatRequest;
import org.brirelia.activities.chat.api.SendCompanyMessageRequest;
import org.brirelia.activities.chat.entity.ChatCompanyMessage;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * The club's chat, shared by all members of company 3456: its messages, oldest first, each with
 * its author, and a field to write to the club. A sent message, and a pushed one
 * (ACTION_COMPANY_CHAT_MESSAGE), makes the history load again.
 */
public class CompanyChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the Volley request tag that onDestroy cancels by, and as the log prefix.
     */
    private static final String TAG = CompanyChatActivity.class.getSimpleName();

    /**
     * Broadcast by the push service for each new club chat message, with the extras "group_id",
     * "image", "username" and "message".
     */
    public static final String ACTION_COMPANY_CHAT_MESSAGE = CompanyChatActivity.class.getName()
            + ".ACTION_COMPANY_CHAT_MESSAGE";

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressBar;

    private TextView mNoResultMessage;

    private EditText mMessageEditText;

    private Button mSendButton;

    private ChatCompanyAdapter mAdapter;

    /**
     * Reloads the whole history on each broadcast and reads none of its extras. Because it is
     * registered only between onResume and onPause, a message pushed while paused appears only
     * after the next send or broadcast.
     */
    private final BroadcastReceiver mChatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHistory();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.chat_company_title);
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
        mAdapter = new ChatCompanyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // The spinner is shown only for this first load; later loads replace the list without it.
        mProgressBar.setVisibility(View.VISIBLE);
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_COMPANY_CHAT_MESSAGE);
        // RECEIVER_NOT_EXPORTED is passed only from Android 13, where that registerReceiver
        // overload exists.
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
        // Cancelling by TAG stops late send or history responses from reaching the views of a
        // destroyed screen.
        RequestQueueUtil.getQueue(this).cancelAll(TAG);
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
        // The button stays disabled until one of the two listeners runs, so a double tap cannot
        // post the same text twice.
        mSendButton.setEnabled(false);
        // R.string.app_id must hold a decimal integer, since Integer.parseInt throws otherwise.
        int appId = Integer.parseInt(getString(R.string.app_id));
        SendCompanyMessageRequest request = new SendCompanyMessageRequest(Request.Method.POST, text, appId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mSendButton.setEnabled(true);
                        mMessageEditText.setText("");
                        // The sent message appears through this reload, as the server stored it,
                        // rather than being added locally.
                        loadHistory();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG + ": send: " + error);
                        mSendButton.setEnabled(true);
                        Toast.makeText(CompanyChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        request.setTag(TAG);
        RequestQueueUtil.addRequest(this, request);
    }

    private void loadHistory() {
        MessagesCompanyChatRequest request = new MessagesCompanyChatRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Hidden before parsing, so both the success path and the parse-failure path leave
                // it off.
                mProgressBar.setVisibility(View.GONE);
                List<ChatCompanyMessage> messages;
                try {
                    messages = GsonUtils.getGson().fromJson(response.toString(),
                            new TypeToken<List<ChatCompanyMessage>>() {
                            }.getType());
                } catch (JsonParseException e) {
                    L.e(TAG + ": history: " + e);
                    onLoadFailed();
                    return;
                }
                // Guards against a null result from Gson, so the adapter and the isEmpty checks
                // below always get a list.
                if (messages == null) {
                    messages = new ArrayList<>();
                }
                mAdapter.setChatMessage(messages);
                mNoResultMessage.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                if (!messages.isEmpty()) {
                    // Jumps to the last index so the newest message is visible; with 5 messages
                    // that is position 4.
                    mRecyclerView.scrollToPosition(messages.size() - 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(TAG + ": history: " + error);
                onLoadFailed();
            }
        });
        request.setTag(TAG);
        RequestQueueUtil.addRequest(this, request);
    }

    private void onLoadFailed() {
        mProgressBar.setVisibility(View.GONE);
        // The empty message shows only if nothing had loaded before, so an earlier history stays
        // visible after a failed reload.
        mNoResultMessage.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        Toast.makeText(this, R.string.chat_load_failed, Toast.LENGTH_SHORT).show();
    }
}
