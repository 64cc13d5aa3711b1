/*
 * Shows a one-to-one chat: a header with the signed-in user's name and avatar beside the
 * partner's, a message list and a send box. onCreate reads the room id, partner name and avatar
 * URL from the arguments, and also creates the message list that initView later builds the adapter
 * over. Incoming messages arrive through the two update callbacks, which both append to that list
 * on the UI thread. onResume registers this fragment as the chat callback and joins the room, or
 * the general chat when no room id is known; onPause clears the callback.
 */
package org.brirelia.activities.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.adapters.ChatMessageAdapter;
import org.brirelia.activities.chat.base.ChatBaseFragment;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

public class PrivateChatFragment extends ChatBaseFragment {

    /**
     * Wraps messagesList itself, so appending to the list and calling notifyDataSetChanged is
     * enough to show a new row.
     */
    private ChatMessageAdapter messageAdapter;
    private List<Message> messagesList;
    /**
     * Room to join and send to; while null, initView and onResume fall back to the general chat.
     */
    private String roomId;
    private String userName;
    private String userAvatarUrl;

    public static PrivateChatFragment newInstance() {
        PrivateChatFragment rcf = new PrivateChatFragment();
        return rcf;
    }

    /**
     * The bundle may carry open_chat_root, open_chat_user_name and open_chat_user_avatar, which
     * onCreate reads.
     */
    public static PrivateChatFragment newInstance(Bundle bundle) {
        PrivateChatFragment rcf = new PrivateChatFragment();
        rcf.setArguments(bundle);
        return rcf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // GA
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("PrivateChatFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Private Chat Fragment")
                .build());
    }

    @Override
    protected int getContentView() {
        return R.layout.private_chat_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        TextView userName = (TextView) getView().findViewById(R.id.userName);
        userName.setText(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
        ImageView avatar = (ImageView) getView().findViewById(R.id.imageButtonAvatar);
        // The own avatar is loaded only when a URL is stored; otherwise the layout's image is left
        // as it is.
        if (UserPreferences.getUserAvatarUrl() != null) {
            EWLoader.loadBigAvatar(getActivity(), UserPreferences.getUserAvatarUrl(), avatar);
        }
        TextView userToName = (TextView) getView().findViewById(R.id.userToName);
        userToName.setText(this.userName);
        ImageView avatarS = (ImageView) getView().findViewById(R.id.imageButtonAvatarS);
        // A missing or empty partner URL shows the bundled default avatar instead.
        if (userAvatarUrl != null && userAvatarUrl.length() > 0) {
            EWLoader.loadBigAvatar(getActivity(), userAvatarUrl, avatarS);
        }else {
            avatarS.setImageResource(R.drawable.default_avatar);
        }
        messageAdapter = new ChatMessageAdapter(messagesList, getActivity());
        final ListView messageList = (ListView) getView().findViewById(R.id.messageList);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked row's position, which indexes messagesList because the
                // adapter is built over that list; the sender's jid is passed on as the profile
                // id.
                Message message = messagesList.get(arg2);
                Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
                previewMessage.putExtra("key_profile_id", String.valueOf(message.getJidFrom()));
                startActivity(previewMessage);
            }
        });

        if (savedInstanceState != null) {
            // A saved open_chat_root overrides the argument room id and becomes the room used for
            // sending and on resume.
            String userId = savedInstanceState.getString("open_chat_root");
            L.d("userId: " + userId);
            if (userId != null){
                roomId = userId;
                joinToUserChar(userId);
            }else if (roomId == null) {
                joinToGeneralChat();
            }
        } else if (roomId == null) {
            // With a partner, onResume opens the chat with them; joining the general room first
            // would bring its history here.
            joinToGeneralChat();
        }
        getView().findViewById(R.id.chantSendMessage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView messageView = (TextView) getView().findViewById(R.id.chatMessage);
                String message = messageView.getText().toString();
                // Empty text is refused with a toast and nothing is sent; text made only of spaces
                // still passes.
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
        // Set again on each resume because onPause sets the callback to null.
        connectionHelper.setChatCallbackInterface(this);
        if (roomId != null){
            joinToUserChar(roomId);
        }else {
            joinToGeneralChat();
        }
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

    /**
     * Private messages take the same path as room messages, so both kinds land in one list.
     */
    @Override
    public void updatePrivateMessagesList(Message message) {
        updateMessageList(message);
    }

    private void updateMessageList(final Message message) {
        // Posting to the UI thread keeps the add and the adapter notification on the thread that
        // draws the ListView, whatever thread the callback came in on.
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
        // Created here, before the view exists, so initView can hand it to the adapter. It is
        // never replaced afterwards, which keeps the adapter and the callbacks on one list.
        messagesList = new ArrayList<Message>();
        connectionHelper.setChatCallbackInterface(this);
        if (getArguments() != null) {
            roomId = getArguments().getString("open_chat_root");
            userName = getArguments().getString("open_chat_user_name");
            userAvatarUrl = getArguments().getString("open_chat_user_avatar");

            L.d("room id: " + roomId);
        }

    }
}
