package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Facebook, as the served Facebook SDK 3.23.1 reaches it: the OAuth dialog its login activity
 * shows in a WebView (m.facebook.com), where the user signs in with e-mail and password and is
 * sent to the SDK's redirect address with a new access token, and Graph API "me" (graph.facebook.com)
 * answered for that token from the seed's Facebook accounts (network_accounts, net 1).
 */
final class FacebookHandler {

    static final int NET = 1;

    private static final String DIALOG = "https://m.facebook.com/v2.2/dialog/oauth";
    private static final String ME = "https://graph.facebook.com/v2.2/me";
    /** Facebook's long-lived tokens: 60 days. */
    private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

    private final Store store;

    FacebookHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("GET", DIALOG, this::dialog);
        server.on("POST", DIALOG, this::signIn);
        server.on("GET", ME, this::me);
    }

    /** {client_id, redirect_uri, response_type=token, scope, ...}: the sign-in form. */
    private void dialog(BackendServer.Call call) throws IOException {
        if (call.query("client_id") == null || call.query("redirect_uri") == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        page(call, null);
    }

    /**
     * The form posted: {email, pass} and the dialog's parameters. Right e-mail and password: a
     * redirect to redirect_uri#access_token=…&expires_in=…&granted_scopes=…&denied_scopes=;
     * else the form again with Facebook's message.
     */
    private void signIn(BackendServer.Call call) throws IOException {
        String redirect = call.form("redirect_uri");
        if (call.form("client_id") == null || redirect == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        Store.NetworkAccount account = store.networkAccount(NET, call.form("email"), call.form("pass"));
        if (account == null) {
            page(call, "The email or password you entered is incorrect.");
            return;
        }
        String scope = call.form("scope") == null ? "" : call.form("scope");
        StringBuilder location = new StringBuilder(redirect)
                .append("#access_token=").append(encode(store.issueNetworkToken(account)))
                .append("&expires_in=").append(EXPIRES_IN)
                .append("&granted_scopes=").append(encode(scope))
                .append("&denied_scopes=");
        if (call.form("e2e") != null) {
            location.append("&e2e=").append(encode(call.form("e2e")));
        }
        call.redirect(location.toString());
    }

    /**
     * {access_token, fields}: the account's id and each asked field it has; "picture" (also
     * "picture.type(large)") as {data: {url, is_silhouette}}. A token Facebook did not give:
     * Graph's OAuthException 190.
     */
    private void me(BackendServer.Call call) throws IOException {
        Store.NetworkAccount account = store.networkAccountByToken(NET, call.query("access_token"));
        if (account == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid OAuth access token.");
            error.addProperty("type", "OAuthException");
            error.addProperty("code", 190);
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            call.send(400, answer);
            return;
        }
        String fields = call.query("fields") == null ? "id,name,first_name,last_name,email" : call.query("fields");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        for (String field : fields.split(",")) {
            String name = field.trim();
            int modifier = name.indexOf('.');
            if (modifier > 0) {
                name = name.substring(0, modifier);
            }
            JsonElement value = account.data.get(name);
            if (value == null || value.isJsonNull() || name.equals("id")) {
                continue;
            }
            if (name.equals("picture")) {
                JsonObject data = new JsonObject();
                data.addProperty("url", value.getAsString());
                data.addProperty("is_silhouette", false);
                JsonObject picture = new JsonObject();
                picture.add("data", data);
                answer.add("picture", picture);
            } else {
                answer.add(name, value);
            }
        }
        call.send(200, answer);
    }

    private static void page(BackendServer.Call call, String error) throws IOException {
        Map<String, String> hidden = call.queryParams();
        for (String key : new String[] {"client_id", "redirect_uri", "scope", "e2e", "response_type"}) {
            if (!hidden.containsKey(key) && call.form(key) != null) {
                hidden.put(key, call.form(key));
            }
        }
        call.sendText(200, "text/html", SignInPage.render("Log in to Facebook", DIALOG, hidden, "email", "pass", error));
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
