/*
 * Runs one Socket.IO chat for a taxi ride. It opens the socket, asks the server for the ride's
 * chat, stores the returned chat and its messages through ORMLite, and forwards live messages to
 * the listener. Each successful connect emits "chat.getOne" with the ride id and chat type. The
 * reply arrives in onChatGet, which persists the data and posts a MessageHolder on EventBus.
 * Connect errors retry after a delay against a countdown, and a status-400 error reply rejoins the
 * chat and resends the last sent message. chatDisconnect closes the socket and removes the
 * per-socket listeners.
 */
package org.brirelia.taxi.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.chat.JSON.ChatMessageDeserializer;
import org.brirelia.taxi.chat.JSON.IOChatDeserializer;
import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.IOChat;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.util.OnlineUtil;

public class TaxiChat extends AbstractChat {

    private boolean isFirstMessage;
    private Context mContext;
    private TaxiRide mTaxiRide;
    private OnChatBehaviorListener onChatBehavior;
    private DatabaseHelper mHelper;
    private Socket mSocket;
    private int mChatType;
    /**
     * Error status (400) that makes onMessageReceived rejoin the chat and resend mMessage.
     */
    private int NOT_CONNECTED;
    /**
     * Holds the last message that sendMessage actually emitted, which is resent after a 400 error
     * reply.
     */
    private String mMessage;
    /**
     * Countdown of reconnect attempts, shared by every connect error of this chat.
     */
    private AtomicInteger mRetryCount;
    private Gson gson;

    public TaxiChat(String chatHostUrl, Activity activity, TaxiRide taxiRide, int chatType, DatabaseHelper helper) throws URISyntaxException {
        super();
        isFirstMessage = true;
        NOT_CONNECTED = 400;
        // The activity must implement OnChatBehaviorListener or this cast throws
        // ClassCastException; it receives each incoming message.
        onChatBehavior = (OnChatBehaviorListener) activity;
        mContext = activity;
        mTaxiRide = taxiRide;
        mChatType = chatType;
        mHelper = helper;

        // The join below is emitted only if the socket is already connected; otherwise onConnect
        // sends it when the connection opens.
        createSocket(chatHostUrl);
        connectOrCreateChat(chatType);

        // The counter starts at 10, so decrementAndGet allows nine retries: the tenth error takes
        // it to 0 and stops retrying.
        mRetryCount = new AtomicInteger(10);

    }

    /**
     * Same setup as the Activity constructor, except that the fragment is the message listener and
     * the separate context is used for the connectivity check and toasts.
     */
    public TaxiChat(String chatHostUrl, Fragment fragment,Context context, TaxiRide taxiRide, int chatType, DatabaseHelper helper) throws URISyntaxException {
        super();
        isFirstMessage = true;
        NOT_CONNECTED = 400;
        onChatBehavior = (OnChatBehaviorListener) fragment;
        mContext = context;
        mTaxiRide = taxiRide;
        mChatType = chatType;
        mHelper = helper;
        createSocket(chatHostUrl);
        connectOrCreateChat(chatType);

        mRetryCount = new AtomicInteger(10);
    }

    @Override
    protected void createSocket(String chatHostUrl) throws URISyntaxException {
        // IO.socket only parses the URL and throws URISyntaxException if it is malformed. The
        // connection starts at connect() below, after every listener is registered, so no early
        // event is missed.
        mSocket = IO.socket(chatHostUrl);

        mSocket.on("connect", onConnect);
        mSocket.on("connect_error", onConnectError);
        mSocket.on("connect_timeout", onConnectError);

        // This listener sits on the Manager rather than the socket, so it fires for each new
        // transport and adds the auth header to that transport's requests.
        mSocket.io().on("transport", onEventTransport);

        mSocket.on("disconnect", onUserLeft);
        mSocket.on("userDisconnect", onUserLeft);

        // asking about chat
        mSocket.on("chat.getOne", onChatGet);

        // incoming messages
        mSocket.on("message", onMessageReceived);
        mSocket.on("messageReceived", onMessageReceived);

        mSocket.connect();

    }

    /**
     * Static, so one instance serves every chat. The token is read on each request, so a changed
     * token is picked up without registering the listener again.
     */
    private static io.socket.emitter.Emitter.Listener onEventTransport = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Transport transport = (Transport) args[0];
            transport.on("requestHeaders", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    @SuppressWarnings("unchecked")
                    Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                    // modify request headers
                    headers.put("USER-AUTH", Collections.singletonList(UserPreferences.getToken()));
                }
            });
        }
    };

    private io.socket.emitter.Emitter.Listener onConnectError = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TaxiChat.class.getSimpleName(), "onConnectError");
            // Retries happen only while the device is online; errors raised while offline end here
            // and leave the counter unchanged.
            if (OnlineUtil.isOnline(mContext)) {
                try {
                    // Blocks the calling event thread for five seconds before retrying.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    Log.e(TaxiChat.class.getSimpleName(), "Thread.sleep(TimeUtils.SECONDS * 5) : " + e);
                }
                // The counter is never reset, so once it reaches 0 no further reconnects are
                // attempted for this chat.
                if (mSocket != null && mRetryCount.decrementAndGet() != 0) {
                    mSocket.connect();
                    connectOrCreateChat(mChatType);
                }
            }
        }
    };

    private io.socket.emitter.Emitter.Listener onConnect = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            connectOrCreateChat(mChatType);
        }
    };

    @Override
    public void chatDisconnect() {
        // The transport listener is shared by all chats and stays on the manager.
        if (mSocket != null) {

            mSocket.disconnect();

            // Removing onConnect and onConnectError stops this chat from rejoining or retrying
            // after the call.
            mSocket.off("connect", onConnect);
            mSocket.off("disconnect", onUserLeft);
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectError);

            mSocket.off("chat.getOne", onChatGet);
            mSocket.off("messageReceived", onMessageReceived);
            mSocket.off("message", onMessageReceived);
            mSocket.off("userDisconnect", onUserLeft);
        }
    }

    private io.socket.emitter.Emitter.Listener onChatGet = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TaxiChat.class.getSimpleName(), "onChatGet");

            // The server sends the whole chat, messages included, as one JSON object, which
            // IOChatDeserializer turns into an IOChat.
            JSONObject data = (JSONObject) args[0];
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IOChat.class, new IOChatDeserializer());
            Gson gson = gsonBuilder.create();
            IOChat ioChat = gson.fromJson(data.toString(), IOChat.class);

            Log.e(TaxiChat.class.getSimpleName(), data.toString());

            try {
                Dao<IOChat, Long> ioChatDao = mHelper.getIOChatDao();
                Dao<ChatMessage, Long> messageDao = mHelper.getChatMessageDao();

                MessageHolder holder = new MessageHolder();
                Collection<ChatMessage> chatMessages = ioChat.getMessages();
                holder.setChatMessages(chatMessages);

                // For a known chat, messages already stored under their id are skipped and the
                // chat row is updated. For a new chat, every message is inserted and the chat row
                // is then created. Either way the holder of all received messages is posted.
                if (ioChatDao.idExists(ioChat.getId())) {
                    for (ChatMessage cm : chatMessages) {
                        // Each message gets its owning chat set before saving, so its foreign key
                        // points to this chat's id.
                        cm.setIoChat(ioChat);
                        messageDao.createIfNotExists(cm);
                    }
                    ioChatDao.update(ioChat);
                    EventBus.getDefault().post(holder);
                } else {
                    ioChatDao.getEmptyForeignCollection("messages");
                    for (ChatMessage cm : chatMessages) {
                        cm.setIoChat(ioChat);
                        messageDao.create(cm);
                    }
                    ioChatDao.create(ioChat);
                    EventBus.getDefault().post(holder);
                }

            } catch (SQLException e) {
                // A database error leaves only this log entry, and nothing is posted to EventBus.
                Log.e(TaxiChat.class.getSimpleName(), e.toString());
            }
        }
    };

    private io.socket.emitter.Emitter.Listener onConnected = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TaxiChat.class.getSimpleName(), "onConnected");
            JSONObject data = (JSONObject) args[0];
            try {
                JSONObject userJson = data.getJSONObject("user");
                // required fields are read so a malformed payload is rejected
                userJson.getLong("id");
                String firstName = userJson.getString("first_name");
                String lastName = userJson.getString("last_name");
                userJson.getString("avatar");
                data.getString("time");
                Toast toast = new Toast(mContext);
                toast.setText(String.format("%s %s is connected", firstName, lastName));
                toast.setDuration(Toast.LENGTH_SHORT);
                // The toast is posted rather than shown, which leaves displaying it to an EventBus
                // subscriber.
                EventBus.getDefault().post(toast);

            } catch (JSONException e) {
                Log.e(TaxiChat.class.getSimpleName(), e.toString());
            }
        }
    };

    private io.socket.emitter.Emitter.Listener onUserLeft = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TaxiChat.class.getSimpleName(), "onUserLeft");
        }
    };

    private io.socket.emitter.Emitter.Listener onMessageReceived = new io.socket.emitter.Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TaxiChat.class.getSimpleName(), "onMessageReceived");
            JSONObject data = (JSONObject) args[0];
            // isNull is true when "error" is absent or JSON null, so only such payloads are parsed
            // as chat messages.
            if (data.isNull("error")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ChatMessage.class, new ChatMessageDeserializer());
                Gson gson = gsonBuilder.create();
                ChatMessage chatMessage = gson.fromJson(data.toString(), ChatMessage.class);
                onChatBehavior.onNewMessage(chatMessage);
            } else {
                try {
                    int status = data.getInt("status");
                    // With status 400 the chat is rejoined and mMessage is sent again; sendMessage
                    // drops it if the socket is down or nothing has been sent yet. Other statuses
                    // are ignored, and a reply without status ends in the printed JSONException.
                    if (status == NOT_CONNECTED) {
                        connectOrCreateChat(mChatType);
                        sendMessage(mMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void sendMessage(String message) throws JSONException {
        // Messages that are null, blank after trimming, or sent while disconnected are dropped
        // without notice and do not replace mMessage.
        if (mSocket.connected() && message != null && !message.trim().isEmpty()) {
            mMessage = message;
            JSONObject messageObject = new JSONObject();
            messageObject.put("message", message);
            Log.e("sendMessage", messageObject.toString());
            mSocket.emit("message", messageObject);
        }
    }

    @Override
    protected void connectOrCreateChat(int chatType) {
        // Without a connection or a ride nothing is emitted; onConnect tries again after the next
        // connect.
        if (mSocket.connected() && mTaxiRide != null) {
            JsonObject connectObject = new JsonObject();
            connectObject.addProperty("id", mTaxiRide.getId());
            connectObject.addProperty("type", chatType);
            gson = getGson();
            try {
                // The Gson JsonObject is re-parsed into an org.json JSONObject, which is the form
                // emit sends as a JSON payload.
                mSocket.emit("chat.getOne", new JSONObject(connectObject.toString()));
                Log.e(TaxiChat.class.getSimpleName(), connectObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one Gson per chat on first use and reuses it afterwards.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Implemented by the activity or fragment given to the constructor; onNewMessage is called
     * from the socket's event callback, not from the UI thread.
     */
    public interface OnChatBehaviorListener {
        void onNewMessage(ChatMessage message);
    }
}
