package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the taxi rides' chat server (taxi.chat.TaxiChat, http://chat.example:1992/): a
 * Socket.IO 2 server (netty-socketio, the protocol of the app's socket.io-client 0.8.3) on port
 * 1992 of the stand-ins' address. A connection signs in with the USER-AUTH header of its requests
 * (the app's token); others are refused. Events, as the client uses them:
 * "chat.getOne" {id, type} joins the socket to that chat (a ride's id and the chat type) and
 * answers "chat.getOne" {chat: {id, messages}} with the chat's history; "message" {message} from a
 * socket in a chat stores the message and sends it to everyone in the chat, the sender too, as
 * "message" {id, user: {id, first_name, last_name, avatar}, obj, obj_type, dt_create (epoch ms)};
 * from a socket in no chat it answers "message" {error, status: 400}, on which the app asks for
 * its chat and sends the message again. A socket that leaves its chat is told to the others as
 * "userDisconnect" {user}. Seed key "taxi_chats": [{id, type, messages: [{user_id, text,
 * dt_create}]}]. System property standin.chat.port (1992).
 */
final class RideChatServer {

    private static final String CHAT = "chat";
    private static final String USER = "user";

    private final Store store;
    /** "type:id" → the chat's messages, oldest first */
    private final Map<String, List<Map<String, Object>>> chats = new HashMap<>();
    private long lastMessageId;

    private RideChatServer(Store store) throws IOException {
        this.store = store;
        for (JsonElement e : store.seedArray("taxi_chats")) {
            JsonObject chat = e.getAsJsonObject();
            List<Map<String, Object>> messages = messages(Store.text(chat, "type") + ":" + Store.text(chat, "id"));
            for (JsonElement m : chat.getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                messages.add(message(store.user(Store.text(message, "user_id")), Store.text(message, "text"),
                        chat.get("type").getAsInt(), message.get("dt_create").getAsLong()));
            }
        }
    }

    /** Starts the chat server on the stand-ins' address. */
    static void start(Store store) throws IOException {
        final RideChatServer chat = new RideChatServer(store);
        Configuration config = new Configuration();
        config.setHostname(System.getProperty("standin.bind", "127.0.0.1"));
        config.setPort(Integer.getInteger("standin.chat.port", 1992));
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: netty-socketio can miss the client's upgrade to WebSocket and then
        // drops the session
        config.setTransports(Transport.POLLING);
        config.setAuthorizationListener(data -> store.userByToken(data.getHttpHeaders().get("USER-AUTH")) != null);
        final SocketIOServer server = new SocketIOServer(config);
        server.addConnectListener(client ->
                client.set(USER, store.userByToken(client.getHandshakeData().getHttpHeaders().get("USER-AUTH")).id));
        server.addEventListener("chat.getOne", Map.class, (client, data, ack) -> chat.getOne(client, data));
        server.addEventListener("message", Map.class, (client, data, ack) -> chat.message(server, client, data));
        server.addDisconnectListener(client -> chat.left(server, client));
        server.start();
    }

    private void getOne(SocketIOClient client, Map<?, ?> data) {
        String key = data.get("type") + ":" + data.get("id");
        if (client.has(CHAT) && !key.equals(client.get(CHAT))) {
            client.leaveRoom(client.get(CHAT));
        }
        client.set(CHAT, key);
        client.joinRoom(key);
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("id", ((Number) data.get("id")).longValue());
        synchronized (this) {
            chat.put("messages", new ArrayList<>(messages(key)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("chat", chat);
        client.sendEvent("chat.getOne", answer);
    }

    private void message(SocketIOServer server, SocketIOClient client, Map<?, ?> data) {
        Object text = data.get("message");
        if (!client.has(CHAT)) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "Not connected to a chat");
            error.put("status", 400);
            client.sendEvent("message", error);
            return;
        }
        String key = client.get(CHAT);
        Map<String, Object> message = message(store.user(client.get(USER)), text == null ? "" : text.toString(),
                Integer.parseInt(key.substring(0, key.indexOf(':'))), System.currentTimeMillis());
        synchronized (this) {
            messages(key).add(message);
        }
        server.getRoomOperations(key).sendEvent("message", message);
    }

    private void left(SocketIOServer server, SocketIOClient client) {
        if (client.has(CHAT)) {
            Map<String, Object> gone = new LinkedHashMap<>();
            gone.put("user", author(store.user(client.get(USER))));
            server.getRoomOperations(client.get(CHAT)).sendEvent("userDisconnect", client, gone);
        }
    }

    private synchronized List<Map<String, Object>> messages(String key) {
        List<Map<String, Object>> messages = chats.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            chats.put(key, messages);
        }
        return messages;
    }

    private synchronized Map<String, Object> message(Store.User user, String text, int type, long time) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", String.format("%013x", ++lastMessageId));
        message.put("user", author(user));
        message.put("obj", text);
        message.put("obj_type", type);
        message.put("dt_create", time);
        return message;
    }

    /** The author as ChatMessageDeserializer reads it: no member is left null. */
    private static Map<String, Object> author(Store.User user) {
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("id", user == null ? 0 : Long.parseLong(user.id));
        for (String key : new String[]{"first_name", "last_name"}) {
            String value = user == null ? null : Store.text(user.profile, key);
            author.put(key, value == null ? "" : value);
        }
        String avatar = user == null ? null : Store.text(user.profile, "avatar_url");
        author.put("avatar", avatar == null ? "" : avatar);
        return author;
    }
}
