/*
 * Joins a chat room shared by every checkin with the same departure and arrival times, shows the
 * room's incoming messages in a list and sends what the user types. onCreate picks the room from
 * the current checkin, leaves the general and private chats, registers this activity as the chat
 * callback and joins the room. onDestroy leaves the room again. Room messages go to the list
 * adapter on the UI thread, while an incoming private message hands off to PrivateActivity and
 * closes this screen.
 */
package org.brirelia.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.TrainUtils;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.chat.ChatInterface;
import org.brirelia.chat.MessagesListAdapter;

@Deprecated
public class TrainActivity extends BaseActivity implements ChatInterface {

    protected static final String TAG = TrainActivity.class.getSimpleName();

    private ListView mMessagesList;

    private MessagesListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_train);

        Checkin checkin = mDatabaseManager.getCheckins().getCurrentCheckin();

        // Room used when there is no current checkin.
        String roomId = "temp_chat";

        if (checkin != null) {
            // The room id is the MD5 of the departure time string followed by the arrival time
            // string, with no separator. For example, depart 100 and arrive 200 hash "100200", so
            // checkins with equal times land in the same room.
            roomId = TrainUtils.md5(Long.toString(checkin.getDepartTime()) + Long.toString(checkin.getArriveTime()));
        }

        // Leaves the other chats and sets the callback before joining, so that messages from the
        // joined room are delivered to updateMessagesList.
        mChatManager.leaveFromGeneralChat();
        mChatManager.leaveFromPrivateChat();
        mChatManager.setCallback(this);
        mChatManager.joinToRoomChat(roomId);

        // Starts empty; rows arrive only through updateMessagesList.
        mListAdapter = new MessagesListAdapter(this, R.layout.item_list_chat_message, new ArrayList<Message>());

        mMessagesList = (ListView) findViewById(R.id.listMessagesList);
        mMessagesList.setAdapter(mListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the tab state on every resume.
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
        // Leaves the room before the base teardown runs. The finish() call in
        // updatePrivateMessagesList also ends up here.
        mChatManager.leaveFromRoomChat();
        super.onDestroy();
    }

    public void activeTab() {
        findViewById(R.id.tabGeneral).setSelected(false);
        findViewById(R.id.tabTrain).setSelected(true);
        findViewById(R.id.tabPrivate).setSelected(false);

        // The train tab is the current screen, so tapping it does nothing.
        findViewById(R.id.tabTrain).setClickable(false);
    }

    /**
     * Method executes when user click send button.
     */
    public void onSend(View view) {
        EditText messageToSend = (EditText) findViewById(R.id.edtMessageToSend);

        // Only the exact empty string is skipped, so whitespace-only text is still sent. The field
        // is cleared in both cases.
        if (!messageToSend.getText().toString().equals("")) {
            mChatManager.sendMessage(messageToSend.getText().toString());
        }

        messageToSend.setText("");
    }

    @Override
    public void updateMessagesList(final Message message) {
        // Posts to the UI thread because the adapter and the ListView may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.add(message);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updatePrivateMessagesList(Message message) {
        // The sender's jid fills both the chat-with and the jid extras. Finishing this activity
        // runs onDestroy, which leaves the room.
        Intent intent = new Intent(this, PrivateActivity.class);
        intent.putExtra("key_chat_private_with", message.getJidFrom());
        intent.putExtra("key_chat_private_jid", message.getJidFrom());
        intent.putExtra("key_chat_private_msg", message.getMessage());
        intent.putExtra("key_chat_private_name", message.getName());
        intent.putExtra("key_chat_private_avatar", message.getAvatarUrl());
        intent.putExtra("key_chat_private_date", message.getDate());
        startActivity(intent);
        finish();
    }

    public void onSendPm(View view) {
        // The clicked view's tag must hold the user to chat with. Unlike
        // updatePrivateMessagesList, this keeps the current activity open.
        Intent intent = new Intent(this, PrivateActivity.class);
        intent.putExtra("key_chat_private_with", view.getTag().toString());
        startActivity(intent);
    }

}
