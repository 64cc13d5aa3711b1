package standin;

import com.google.gson.JsonObject;

import java.io.IOException;

import org.brirelia.web.params.RestUrls;

/**
 * XMPP chat area of the stand-in backend. The chat itself runs on prosody ({@link Prosody}); the
 * backend tells the chat screens who a sender is: the XMPP name of a user is the user id, and
 * Requestable.userInfo (ConnectionHelper, ChatManager, NotificationUtils) asks for the name and
 * avatar shown beside a message.
 */
final class ChatHandler {

    private final Store store;

    ChatHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.USER_INFO_1 + "*", this::userInfo);
    }

    /**
     * {name: "first last", avatar: avatar URL} of the user with that id, to a signed-in user;
     * avatar is left out when the user has none (the app reads it as text).
     */
    private void userInfo(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        Store.User user = store.user(call.param(0));
        if (user == null) {
            call.error(404, "No user " + call.param(0));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            String first = Store.text(user.profile, "first_name");
            String last = Store.text(user.profile, "last_name");
            StringBuilder name = new StringBuilder(first == null ? "" : first);
            if (last != null) {
                name.append(name.length() > 0 ? " " : "").append(last);
            }
            answer.addProperty("name", name.length() > 0 ? name.toString() : user.id);
            String avatar = Store.text(user.profile, "avatar_url");
            if (avatar != null && !avatar.isEmpty()) {
                answer.addProperty("avatar", avatar);
            }
        }
        call.send(200, answer);
    }
}
