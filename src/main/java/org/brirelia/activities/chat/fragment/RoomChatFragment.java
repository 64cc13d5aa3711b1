/*
 * Shows a group room's messages in a list with a send box, without any header. onCreate reads the
 * room id from the open_chat_root argument and creates the message list. initView builds the
 * adapter over that list, joins the room once and wires the send button. Both update callbacks
 * append to the same list on the UI thread. Unlike the private chat, onResume only registers this
 * fragment as the chat callback and does not join again; onPause clears the callback.
 */
package org.brirelia.activities.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.chat.adapters.ChatMessageAdapter;
import org.brirelia.activities.chat.base.ChatBaseFragment;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.utils.L;

public class RoomChatFragment extends ChatBaseFragment {

    /**
     * Reads messagesList directly, so an append followed by notifyDataSetChanged shows the new
     * row.
     */
    private ChatMessageAdapter messageAdapter;
    private List<Message> messagesList;
    /**
     * Null until an argument or saved state provides one; sends pass it on as it is.
     */
    private String roomId;

    public static RoomChatFragment newInstance() {
        RoomChatFragment rcf = new RoomChatFragment();
        return rcf;
    }

    public static RoomChatFragment newInstance(Bundle bundle) {
        RoomChatFragment rcf = new RoomChatFragment();
        rcf.setArguments(bundle);
        return rcf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // GA
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("RoomChatFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Room Chat Fragment")
                .build());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_chat_list;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        messageAdapter = new ChatMessageAdapter(messagesList, getActivity());
        final ListView messageList = (ListView) getView().findViewById(R.id.messageList);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position and indexes messagesList, which backs the adapter; the
                // sender's jid opens that user's profile.
                Message message = messagesList.get(arg2);
                Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
                previewMessage.putExtra("key_profile_id", String.valueOf(message.getJidFrom()));
                startActivity(previewMessage);
            }
        });

        // Without a saved "open_chat_root", the room id from the arguments is joined, else the
        // general chat.
        if (savedInstanceState != null) {
            String userId = savedInstanceState.getString("open_chat_root");
            L.d("userId: " + userId);
            // A saved open_chat_root replaces the argument room id, so later sends go to the
            // restored room.
            if (userId != null){
                roomId = userId;
                joinToUserChar(userId);
            }else if (roomId != null) {
                joinToUserChar(roomId);
            }else {
                joinToGeneralChat();
            }
        } else if (roomId != null) {
            joinToUserChar(roomId);
        } else {
            joinToGeneralChat();
        }
        getView().findViewById(R.id.chantSendMessage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView messageView = (TextView) getView().findViewById(R.id.chatMessage);
                String message = messageView.getText().toString();
                // Empty text only shows a toast; any non-empty text, spaces included, is sent to
                // roomId.
                if (message.length() > 0) {
                    boolean result = sendMessage(message, roomId);
                    if (result) {
                        messageView.setText("");
                        // Scrolling to the count, one past the last row, brings the newest message
                        // into view.
                        messageList.smoothScrollToPosition(messageAdapter.getCount());
                    } else {
                        Toast.makeText(getActivity(), "Can't sent message. Try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Message can't be empty", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("resume: " + roomId);
        // Registered on every resume because onPause sets the callback to null; no join happens
        // here.
        connectionHelper.setChatCallbackInterface(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        connectionHelper.setChatCallbackInterface(null);
    }

    @Override
    public void updateMessagesList(Message message) {
        updateMessageList(message);
    }

    @Override
    public void updatePrivateMessagesList(Message message) {
        updateMessageList(message);
    }

    private void updateMessageList(final Message message) {
        // Posts to the UI thread so the list change and the adapter notification happen where the
        // ListView is drawn, whatever thread delivered the message.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                L.d(message.toString());
                messagesList.add(message);
                messageAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView so the adapter receives this list; it is not replaced later.
        messagesList = new ArrayList<Message>();
        connectionHelper.setChatCallbackInterface(this);
        if (getArguments() != null) {
            roomId = getArguments().getString("open_chat_root");

            L.d("room id: " + roomId);
        }

    }
}
