/*
 * Runs one screen in two modes, chosen in onCreate by whether a partner id came with the intent: a
 * one-to-one chat showing stored history plus new messages, or a list of users taken from stored
 * conversations. Both modes make the screen the chat manager's callback in onResume and do the
 * network work (joining, connecting, sending) on the shared executor. updatePrivateMessagesList
 * moves back to the main thread to store each message and refresh whichever adapter is in use.
 * mHistory is used by every step and may be null, in which case each step falls back to in-memory
 * lists; in chat mode onDestroy leaves the private chat joined in onResume.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.chat.ChatInterface;
import org.brirelia.chat.ChatManager;
import org.brirelia.chat.MessagesListAdapter;
import org.brirelia.chat.PrivateUsersListAdapter;
import org.brirelia.db.PrivateChatHistory;
import org.brirelia.people.User;
import org.brirelia.utils.L;

/**
 * One-to-one XMPP chat with the user in "key_chat_private_with". The conversation is kept in the
 * local private_chat table: its history is shown on opening and every message sent or received
 * here is added to it. A message that made another chat screen open this one comes in the
 * key_chat_private_msg/_jid/_name/_avatar/_date extras and is stored first.
 * <p>
 * Without a partner (the "private" tab) the screen lists the users of the stored conversations;
 * a row's message button (onSendPm) opens the chat with that user.
 */
@Deprecated
public class PrivateActivity extends BaseActivity implements ChatInterface {

    protected static final String TAG = PrivateActivity.class.getSimpleName();

    /**
     * Null while the screen lists conversations.
     */
    private String mPartnerId;

    /**
     * Taken from the name extra, else from the partner's stored messages in initConversation, else
     * from the first named message the partner sends; while it is null the title shows mPartnerId.
     */
    private String mPartnerName;

    /**
     * Holds mListAdapter in chat mode and mUsersAdapter in list mode; an instance only ever
     * creates one of the two adapters.
     */
    private ListView mMessagesList;

    private MessagesListAdapter mListAdapter;

    private PrivateUsersListAdapter mUsersAdapter;

    private PrivateChatHistory mHistory;

    /**
     * True when the screen is recreated from saved state, so the opening message is already stored.
     */
    private boolean mRecreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_private);

        mMessagesList = (ListView) findViewById(R.id.listMessagesList);
        // Null when the local database could not be set up; the chat then works without history.
        mHistory = mDatabaseManager != null ? mDatabaseManager.getPrivateChatHistory() : null;
        mPartnerId = getIntent().getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH);
        // Read later by initConversation, so a rotation does not store the opening message a
        // second time.
        mRecreated = savedInstanceState != null;

        // Only one chat is joined at a time.
        mChatManager.leaveFromGeneralChat();
        mChatManager.leaveFromRoomChat();

        if (mPartnerId == null) {
            initConversationList();
        } else {
            initConversation();
        }
    }

    /**
     * Builds the opening message from the extras and stores it once. It then loads the history and
     * fills a missing name or avatar from it before showing the title and the messages.
     */
    private void initConversation() {
        Intent intent = getIntent();
        mPartnerName = intent.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_NAME);
        String avatar = intent.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_AVATAR);
        Message firstMessage = null;
        if (intent.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_MSG) != null) {
            String from = intent.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_JID);
            // A missing date extra reads as 0, so the message gets the current time; a missing
            // sender falls back to the partner id, so the message shows as the partner's.
            long date = intent.getLongExtra(BaseApplication.KEY_CHAT_PRIVATE_DATE, 0);
            firstMessage = new Message(from != null ? from : mPartnerId, UserPreferences.getUserId(),
                    date != 0 ? date : System.currentTimeMillis(), avatar, mPartnerName,
                    intent.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_MSG));
        }

        ArrayList<Message> messages;
        if (mHistory != null) {
            // On recreation the message is already in the table and comes back from getItems
            // below.
            if (firstMessage != null && !mRecreated) {
                mHistory.addItem(firstMessage.getJidFrom(), firstMessage.getJidTo(), firstMessage.getDate(),
                        firstMessage.getName(), firstMessage.getAvatarUrl(), firstMessage.getMessage());
            }
            // Reads at most HISTORY_MESSAGES_COUNT messages of the conversation with mPartnerId;
            // this list becomes the adapter's list, so later adds go into it.
            messages = mHistory.getItems(mPartnerId, ChatManager.HISTORY_MESSAGES_COUNT);
        } else {
            // Without a database only the opening message, if there is one, is shown.
            messages = new ArrayList<Message>();
            if (firstMessage != null) {
                messages.add(firstMessage);
            }
        }
        // Name and picture of the partner, when not given, come from their latest stored message.
        String storedName = null;
        String storedAvatar = null;
        // Each matching message overwrites the value before it, so the last one in the list with a
        // non-null name wins, and the avatar can come from a different message than the name;
        // messages the user sent are skipped.
        for (Message message : messages) {
            if (mPartnerId.equals(message.getJidFrom())) {
                if (message.getName() != null) {
                    storedName = message.getName();
                }
                if (message.getAvatarUrl() != null) {
                    storedAvatar = message.getAvatarUrl();
                }
            }
        }
        if (mPartnerName == null) {
            mPartnerName = storedName;
        }
        if (avatar == null) {
            avatar = storedAvatar;
        }
        showPartner(mPartnerName, avatar);

        mListAdapter = new MessagesListAdapter(this, R.layout.item_list_chat_message, messages);
        mMessagesList.setAdapter(mListAdapter);
        // Scrolls to the last row, the newest message.
        mMessagesList.setSelection(mListAdapter.getCount() - 1);
    }

    /**
     * Starts with an empty adapter, which reloadConversationList fills in onResume.
     */
    private void initConversationList() {
        mUsersAdapter = new PrivateUsersListAdapter(this, R.layout.item_chat_private_user, new ArrayList<User>());
        mMessagesList.setAdapter(mUsersAdapter);
        mMessagesList.setEmptyView(findViewById(R.id.emptyView));
        // Nothing is sent from the list itself.
        findViewById(R.id.edtMessageToSend).setVisibility(View.GONE);
        findViewById(R.id.btnSendMessage).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtUserTitleS)).setText(R.string.chat_private_conversations);
        findViewById(R.id.imgUserAvatarS).setVisibility(View.GONE);
    }

    /**
     * The title falls back to the raw id when no name is known; a null or empty URL shows the
     * bundled default avatar instead of loading an image.
     */
    private void showPartner(String name, String avatarUrl) {
        ((TextView) findViewById(R.id.txtUserTitleS)).setText(name != null ? name : mPartnerId);
        ImageView avatar = (ImageView) findViewById(R.id.imgUserAvatarS);
        if (avatarUrl != null && avatarUrl.length() > 0) {
            mImageLoader.DisplayImage(avatarUrl, avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Rebuilt from scratch on every call, so rows do not pile up; without a database the list
     * stays empty and the empty view shows.
     */
    private void reloadConversationList() {
        mUsersAdapter.clear();
        if (mHistory != null) {
            mUsersAdapter.addAll(mHistory.getUsers());
        }
        mUsersAdapter.notifyDataSetChanged();
    }

    /**
     * The screen becomes the chat manager's callback again on every resume, since a private chat
     * opened from the list takes it over.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activeTab();
        mChatManager.setCallback(this);
        if (mPartnerId == null) {
            reloadConversationList();
        }
        // Captured on the main thread, so the task acts on the mode the screen had when it
        // resumed.
        final String partnerId = mPartnerId;
        // Connecting and joining wait for the server, so they run off the main thread.
        ExecutorServiceUtil.getSingleThreadPoolService().execute(new Runnable() {
            @Override
            public void run() {
                // In list mode the background listener is set only when connect reports success;
                // otherwise the list just shows the stored conversations.
                try {
                    if (partnerId != null) {
                        mChatManager.joinToPrivateChat(partnerId);
                    } else if (mChatManager.connect()) {
                        // Lets the list hear private chats other users open.
                        mChatManager.setBackgroundPrivateChatListener();
                    }
                } catch (RuntimeException e) {
                    // A failure is only logged, so a server error does not end the worker task and
                    // the screen stays usable with its stored history.
                    L.e(TAG + ": join private chat: " + e);
                }
            }
        });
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
        // List mode never joined a private chat, so there is nothing to leave.
        if (mPartnerId != null) {
            mChatManager.leaveFromPrivateChat();
        }
        super.onDestroy();
    }

    /**
     * The current tab is made unclickable, so tapping it again does nothing.
     */
    public void activeTab() {
        findViewById(R.id.tabGeneral).setSelected(false);
        findViewById(R.id.tabTrain).setSelected(false);
        findViewById(R.id.tabPrivate).setSelected(true);

        findViewById(R.id.tabPrivate).setClickable(false);
    }

    /**
     * Click handler of the send button. ChatManager shows the sent message through
     * updatePrivateMessagesList, which also stores it.
     */
    public void onSend(View view) {
        EditText messageToSend = (EditText) findViewById(R.id.edtMessageToSend);
        final String text = messageToSend.getText().toString();
        // Text made only of spaces is not equal to "" and is sent; in list mode nothing is sent.
        if (mPartnerId != null && !text.equals("")) {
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
        // Cleared at once, before the queued send runs, and also when nothing was sent.
        messageToSend.setText("");
    }

    /**
     * This screen has left the rooms, so a room message still arriving is not part of it.
     */
    @Override
    public void updateMessagesList(Message message) {
        L.d(TAG + ": room message ignored in private chat");
    }

    /**
     * Incoming and own sent messages, possibly on the connection's thread. Every one is stored;
     * the chat shows those between the partner and the user, the list refreshes its users.
     */
    @Override
    public void updatePrivateMessagesList(final Message message) {
        // The callback can come from another thread, and adapters and views may only be touched on
        // the main thread, so all of the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored whoever sent it, so a message from a third user still reaches the
                // conversation list later.
                if (mHistory != null) {
                    mHistory.addItem(message.getJidFrom(), message.getJidTo(), message.getDate(),
                            message.getName(), message.getAvatarUrl(), message.getMessage());
                }
                if (mPartnerId == null) {
                    reloadConversationList();
                    return;
                }
                // mPartnerId is non-null here, so a null sender just gives false. Example: while
                // chatting with P, a message from X is stored, but neither flag is set, so it is
                // not shown.
                boolean fromPartner = mPartnerId.equals(message.getJidFrom());
                boolean fromMe = message.getJidFrom() != null
                        && message.getJidFrom().equals(UserPreferences.getUserId());
                if (fromPartner || fromMe) {
                    // Sets the title once, when the screen opened without a name; the avatar of
                    // that same message is used even when it is null.
                    if (fromPartner && mPartnerName == null && message.getName() != null) {
                        mPartnerName = message.getName();
                        showPartner(mPartnerName, message.getAvatarUrl());
                    }
                    mListAdapter.add(message);
                    mListAdapter.notifyDataSetChanged();
                    mMessagesList.setSelection(mListAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Click handler of a row's message button in the list of conversations, whose tag holds the
     * user id.
     */
    public void onSendPm(View view) {
        // The tag's toString is used as the id, so any tag object works as long as it prints the
        // user id.
        Object partner = view.getTag();
        if (partner != null) {
            // Each tap starts a new chat screen on top of the list.
            Intent intent = new Intent(this, PrivateActivity.class);
            intent.putExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH, partner.toString());
            startActivity(intent);
        }
    }
}
