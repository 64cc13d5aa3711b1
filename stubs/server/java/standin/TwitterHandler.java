/*
 * Runs a three-step OAuth handshake tied together by the requestTokens map. requestToken files a
 * Pending under a fresh token, the sign-in form fills in its account and verifier, and accessToken
 * removes the entry only when the verifier matches, then asks the store for a network token.
 * signedIn later reads that network token from the Authorization header to serve
 * verify_credentials and users/show. Errors go out as a JSON errors array with numeric codes. A
 * wrong screen name or password re-renders the sign-in page with a message instead of failing the
 * call.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twitter (api.twitter.com), as the served twitter4j reaches it for the app's TwitterApp: OAuth
 * 1.0a (request token, the authorise page shown in the app's WebView, where the user signs in
 * with screen name and password and is sent to the app's callback with a verifier, access
 * token) and the REST calls account/verify_credentials and users/show, answered from the seed's
 * Twitter accounts (network_accounts, net 4). The OAuth parameters come in the Authorization
 * header (twitter4j posts oauth_callback and oauth_verifier in the form); the stand-in checks the
 * tokens it gave out and that a consumer key is named, not the signatures.
 */
final class TwitterHandler {

    static final int NET = 4;

    private static final String REQUEST_TOKEN = "https://api.twitter.com/oauth/request_token";
    private static final String AUTHORIZE = "https://api.twitter.com/oauth/authorize";
    private static final String ACCESS_TOKEN = "https://api.twitter.com/oauth/access_token";
    private static final String VERIFY_CREDENTIALS = "https://api.twitter.com/1.1/account/verify_credentials.json";
    private static final String USERS_SHOW = "https://api.twitter.com/1.1/users/show.json";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A request token while the user authorises it. */
    private static final class Pending {
        final String callback;
        Store.NetworkAccount account;
        String verifier;

        Pending(String callback) {
            this.callback = callback;
        }
    }

    private final Store store;
    private final Map<String, Pending> requestTokens = new HashMap<>();

    TwitterHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("POST", REQUEST_TOKEN, this::requestToken);
        server.on("GET", AUTHORIZE, this::authorize);
        server.on("POST", AUTHORIZE, this::signIn);
        server.on("POST", ACCESS_TOKEN, this::accessToken);
        server.on("GET", VERIFY_CREDENTIALS, this::verifyCredentials);
        server.on("GET", USERS_SHOW, this::usersShow);
    }

    /**
     * OAuth {oauth_consumer_key}, oauth_callback (header or form):
     * oauth_token=…&oauth_token_secret=…&oauth_callback_confirmed=true.
     */
    private void requestToken(BackendServer.Call call) throws IOException {
        Map<String, String> oauth = oauth(call);
        String callback = oauth.get("oauth_callback") != null ? oauth.get("oauth_callback") : call.form("oauth_callback");
        if (oauth.get("oauth_consumer_key") == null || callback == null) {
            twitterError(call, 401, 32, "Could not authenticate you.");
            return;
        }
        String token = Store.newToken();
        synchronized (requestTokens) {
            requestTokens.put(token, new Pending(callback));
        }
        call.sendText(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + Store.newToken()
                + "&oauth_callback_confirmed=true");
    }

    /** {oauth_token}: the sign-in form. */
    private void authorize(BackendServer.Call call) throws IOException {
        if (pending(call.query("oauth_token")) == null) {
            call.sendText(403, "text/html", "<html><body>This page is no longer valid.</body></html>");
            return;
        }
        page(call, call.query("oauth_token"), null);
    }

    /**
     * The form posted: {oauth_token, session[username_or_email], session[password]}. Right screen
     * name and password: a redirect to the callback with oauth_token and
     * oauth_verifier; else the form again with Twitter's message.
     */
    private void signIn(BackendServer.Call call) throws IOException {
        String token = call.form("oauth_token");
        Pending pending = pending(token);
        if (pending == null) {
            call.sendText(403, "text/html", "<html><body>This page is no longer valid.</body></html>");
            return;
        }
        String login = call.form("session[username_or_email]");
        String password = call.form("session[password]");
        Store.NetworkAccount account = store.networkAccount(NET, login, password);
        if (account == null) {
            page(call, token, "The username and password you entered did not match our records.");
            return;
        }
        String verifier = Store.newToken().substring(0, 32);
        synchronized (requestTokens) {
            pending.account = account;
            pending.verifier = verifier;
        }
        call.redirect(pending.callback + (pending.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + verifier);
    }

    /** OAuth {oauth_token (the request token), oauth_verifier}: the access token and who it is for. */
    private void accessToken(BackendServer.Call call) throws IOException {
        Map<String, String> oauth = oauth(call);
        String token = oauth.get("oauth_token");
        String verifier = oauth.get("oauth_verifier") != null ? oauth.get("oauth_verifier") : call.form("oauth_verifier");
        Pending pending;
        synchronized (requestTokens) {
            pending = token == null ? null : requestTokens.get(token);
            if (pending == null || pending.verifier == null || !pending.verifier.equals(verifier)) {
                pending = null;
            } else {
                requestTokens.remove(token);
            }
        }
        if (pending == null) {
            twitterError(call, 401, 89, "Invalid or expired token.");
            return;
        }
        Store.NetworkAccount account = pending.account;
        call.sendText(200, "text/plain", "oauth_token=" + store.issueNetworkToken(account)
                + "&oauth_token_secret=" + Store.newToken()
                + "&user_id=" + account.id
                + "&screen_name=" + FacebookHandler.encode(account.login));
    }

    /** The user the access token in the Authorization header was given to. */
    private void verifyCredentials(BackendServer.Call call) throws IOException {
        Store.NetworkAccount account = signedIn(call);
        if (account != null) {
            call.send(200, user(account));
        }
    }

    /** {screen_name or user_id}: that user, for a signed-in caller. */
    private void usersShow(BackendServer.Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        Store.NetworkAccount found = null;
        for (Store.NetworkAccount account : store.networkAccounts(NET)) {
            if (account.login.equalsIgnoreCase(String.valueOf(call.query("screen_name")))
                    || account.id.equals(call.query("user_id"))) {
                found = account;
            }
        }
        if (found == null) {
            twitterError(call, 404, 50, "User not found.");
            return;
        }
        call.send(200, user(found));
    }

    private Store.NetworkAccount signedIn(BackendServer.Call call) throws IOException {
        Store.NetworkAccount account = store.networkAccountByToken(NET, oauth(call).get("oauth_token"));
        if (account == null) {
            twitterError(call, 401, 89, "Invalid or expired token.");
        }
        return account;
    }

    private static JsonObject user(Store.NetworkAccount account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(account.id));
        user.addProperty("id_str", account.id);
        user.addProperty("screen_name", account.login);
        for (Map.Entry<String, JsonElement> field : account.data.entrySet()) {
            // Email is always left out here, even when include_email=true is asked for; Twitter's
            // verify_credentials adds email when that parameter is set and the app has permission
            // to read it.
            if (!field.getKey().equals("email")) {
                user.add(field.getKey(), field.getValue());
            }
        }
        return user;
    }

    private Pending pending(String token) {
        synchronized (requestTokens) {
            return token == null ? null : requestTokens.get(token);
        }
    }

    /** The oauth_* parameters of the Authorization header ("OAuth k="v", ..."), decoded. */
    private static Map<String, String> oauth(BackendServer.Call call) {
        Map<String, String> params = new HashMap<>();
        String header = call.header("Authorization");
        if (header != null && header.trim().startsWith("OAuth")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void twitterError(BackendServer.Call call, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        call.send(status, answer);
    }

    private static void page(BackendServer.Call call, String token, String error) throws IOException {
        Map<String, String> hidden = new HashMap<>();
        hidden.put("oauth_token", token);
        call.sendText(200, "text/html", SignInPage.render("Authorize app to use your account?", AUTHORIZE, hidden,
                "session[username_or_email]", "session[password]", error));
    }
}
