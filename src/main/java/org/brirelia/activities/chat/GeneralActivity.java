/*
 * Chat screen for the shared general room, built on the mChatManager it inherits from
 * BaseActivity. onCreate leaves any other chat, sets itself as the callback and joins the room on
 * the single-thread executor; onDestroy leaves the room. Room messages reach updateMessagesList
 * and are appended to a ListView adapter on the UI thread, and sending also goes through the
 * executor. A private message arriving here hands over to PrivateActivity. The three tab views
 * mark this screen's tab as the selected one.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.chat.ChatInterface;
import org.brirelia.chat.MessagesListAdapter;
import org.brirelia.utils.L;

/**
 * Chat screen for the general room every user shares. ChatManager sends to the general room only
 * while this screen is its callback.
 */
@Deprecated
public class GeneralActivity extends BaseActivity implements ChatInterface {

    /**
     * Prefix for the log lines written by the join and send tasks.
     */
    protected static final String TAG = GeneralActivity.class.getSimpleName();

    /**
     * Starts empty and only grows, by one message for each updateMessagesList call.
     */
    private MessagesListAdapter mListAdapter;

    private ListView mMessagesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_general);

        mListAdapter = new MessagesListAdapter(this, R.layout.item_list_chat_message, new ArrayList<Message>());
        mMessagesList = (ListView) findViewById(R.id.listMessagesList);
        mMessagesList.setAdapter(mListAdapter);

        // Only one chat is joined at a time, and this screen receives from the start.
        mChatManager.leaveFromRoomChat();
        mChatManager.leaveFromPrivateChat();
        mChatManager.setCallback(this);
        // Joining waits for the server (and may connect first), so it runs off the main thread;
        // the room's history then arrives through updateMessagesList.
        ExecutorServiceUtil.getSingleThreadPoolService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A RuntimeException from the join is logged and swallowed. A failed join
                    // therefore leaves the screen open with an empty list instead of ending the
                    // task with an uncaught exception.
                    mChatManager.joinToGeneralChat();
                } catch (RuntimeException e) {
                    L.e(TAG + ": join general chat: " + e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the tab state is right whenever the screen returns to the
        // front.
        activeTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the join in onCreate, so the room stays joined while the screen is only
        // stopped.
        mChatManager.leaveFromGeneralChat();
        super.onDestroy();
    }

    /**
     * The current tab is made unclickable, so tapping it again does nothing.
     */
    public void activeTab() {
        // Exactly one of the three tabs is selected.
        findViewById(R.id.tabGeneral).setSelected(true);
        findViewById(R.id.tabTrain).setSelected(false);
        findViewById(R.id.tabPrivate).setSelected(false);

        // Only the general tab's clickability is set; the other two keep whatever the layout gives
        // them.
        findViewById(R.id.tabGeneral).setClickable(false);
    }

    /**
     * Click handler of the send button. Empty text is not sent; the field is cleared either way.
     */
    public void onSend(View view) {
        EditText messageToSend = (EditText) findViewById(R.id.edtMessageToSend);
        // The text is not trimmed, so a message made only of spaces is still sent.
        final String text = messageToSend.getText().toString();
        if (!text.equals("")) {
            // The text is captured in a final local before the task runs, because the field is
            // cleared below, possibly before the executor gets to it.
            ExecutorServiceUtil.getSingleThreadPoolService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mChatManager.sendMessage(text);
                    } catch (RuntimeException e) {
                        L.e(TAG + ": send: " + e);
                    }
                }
            });
        }
        messageToSend.setText("");
    }

    /**
     * Room messages, own ones included (the room echoes them), may come on the connection's
     * thread.
     */
    @Override
    public void updateMessagesList(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every message is appended; nothing here drops duplicates or older entries.
                mListAdapter.add(message);
                mListAdapter.notifyDataSetChanged();
                // Selecting the last index scrolls to the newest message; with 10 messages that is
                // index 9.
                mMessagesList.setSelection(mListAdapter.getCount() - 1);
            }
        });
    }

    /**
     * An incoming private message opens the private chat with its sender and finishes this
     * screen, which leaves the room in onDestroy.
     */
    @Override
    public void updatePrivateMessagesList(Message message) {
        final Intent intent = new Intent(this, PrivateActivity.class);
        // The sender's jid fills both the partner extra and the jid extra; the text, name, avatar
        // and date go along with it.
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH, message.getJidFrom());
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_JID, message.getJidFrom());
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_MSG, message.getMessage());
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_NAME, message.getName());
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_AVATAR, message.getAvatarUrl());
        intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_DATE, message.getDate());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Several private messages can arrive before finish takes effect; the isFinishing
                // check starts PrivateActivity only for the first one.
                if (!isFinishing()) {
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Click handler of a message's private-message icon, whose tag holds the sender id.
     */
    public void onSendPm(View view) {
        // A view with no tag does nothing. Otherwise the tag's text is passed as the partner id.
        Object partner = view.getTag();
        if (partner != null) {
            Intent intent = new Intent(this, PrivateActivity.class);
            intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH, partner.toString());
            startActivity(intent);
        }
    }
}
