/*
 * Imitates VK's implicit sign-in and the users.get method, answering from the seed's VK accounts
 * looked up through Store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * VK, as the app reaches it: the OAuth page (implicit flow, oauth.vk.com) that vkontakte.LoginActivity
 * shows in a WebView, where the user signs in with e-mail and password and is sent to
 * blank.html#access_token=…&user_id=…, and the API method users.get (api.vk.com) that the Kate
 * API stand-in calls, answered for that token from the seed's VK accounts (network_accounts,
 * net 2). VK answers errors with HTTP 200 and {"error": {error_code, error_msg}}.
 */
final class VkHandler {

    static final int NET = 2;

    private static final String AUTHORIZE = "https://oauth.vk.com/authorize";
    private static final String USERS_GET = "https://api.vk.com/method/users.get";

    private final Store store;

    VkHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        new OAuthDialog(store, NET, "VK", AUTHORIZE,
                new String[] {"client_id", "redirect_uri", "scope", "response_type", "display"},
                "Invalid login or password.", this::signedIn).register(server);
        server.on("GET", USERS_GET, this::usersGet);
    }

    /**
     * The authorize page's form posted ({client_id, redirect_uri, scope, response_type=token,
     * display, email, pass}): the redirect goes on with &expires_in=0&user_id=… (and &email=… when
     * the scope asks for it).
     */
    private void signedIn(StringBuilder location, Store.NetworkAccount account, BackendServer.Call call) {
        // expires_in is always 0 here, which VK sends only when the scope includes offline;
        // otherwise VK gives the token a limited lifetime.
        location.append("&expires_in=0")
                .append("&user_id=").append(account.id);
        String scope = call.form("scope");
        if (scope != null && scope.contains("email") && Store.text(account.data, "email") != null) {
            location.append("&email=").append(FacebookHandler.encode(Store.text(account.data, "email")));
        }
    }

    /**
     * {user_ids (or uids), fields, access_token}: {"response": [{id, first_name, last_name and
     * each asked field the account has}]}, for the accounts VK knows among the ids.
     */
    private void usersGet(BackendServer.Call call) throws IOException {
        if (store.networkAccountByToken(NET, call.form("access_token")) == null) {
            error(call, 5, "User authorization failed: invalid access_token.");
            return;
        }
        String ids = call.form("user_ids") != null ? call.form("user_ids") : call.form("uids");
        // A missing user_ids gives error 100 here, unlike VK, which then returns the token's own
        // user.
        if (ids == null || ids.trim().isEmpty()) {
            error(call, 100, "One of the parameters specified was missing or invalid: user_ids is undefined");
            return;
        }
        String fields = call.form("fields") == null ? "" : call.form("fields");
        JsonArray users = new JsonArray();
        for (String id : ids.split(",")) {
            Store.NetworkAccount account = store.networkAccountById(NET, id.trim());
            if (account == null) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", Long.parseLong(account.id));
            user.add("first_name", account.data.get("first_name"));
            user.add("last_name", account.data.get("last_name"));
            for (String field : fields.split(",")) {
                JsonElement value = account.data.get(field.trim());
                if (!field.trim().isEmpty() && value != null) {
                    user.add(field.trim(), value);
                }
            }
            users.add(user);
        }
        JsonObject answer = new JsonObject();
        answer.add("response", users);
        call.send(200, answer);
    }

    private static void error(BackendServer.Call call, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        call.send(200, answer);
    }
}
