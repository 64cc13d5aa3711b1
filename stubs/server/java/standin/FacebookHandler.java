package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook, as the served Facebook SDK 3.23.1 reaches it: the OAuth dialog its login activity
 * shows in a WebView (m.facebook.com), where the user signs in with e-mail and password and is
 * sent to the SDK's redirect address with a new access token, and Graph API "me" (graph.facebook.com)
 * answered for that token from the seed's Facebook accounts (network_accounts, net 1). The feed
 * dialog (the SDK's WebDialog, m.facebook.com/dialog/feed) posts a link to the signed-in account's
 * wall, which Graph's "me/feed" lists.
 */
final class FacebookHandler {

    static final int NET = 1;

    private static final String DIALOG = "https://m.facebook.com/v2.2/dialog/oauth";
    private static final String ME = "https://graph.facebook.com/v2.2/me";
    private static final String FEED_DIALOG = "https://m.facebook.com/v2.2/dialog/feed";
    private static final String MY_FEED = "https://graph.facebook.com/v2.2/me/feed";
    /** The members of a feed post the dialog takes from its parameters. */
    private static final String[] POST_FIELDS = {"name", "link", "picture", "caption", "description"};
    /** Facebook's long-lived tokens: 60 days. */
    private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

    private final Store store;
    /** The posts on each account's wall (account id → posts, oldest first). */
    private final Map<String, List<JsonObject>> walls = new LinkedHashMap<>();
    private long lastPostId;

    FacebookHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        new OAuthDialog(store, NET, "Log in to Facebook", DIALOG,
                new String[] {"client_id", "redirect_uri", "scope", "e2e", "response_type"},
                "The email or password you entered is incorrect.", this::signedIn).register(server);
        server.on("GET", ME, this::me);
        server.on("GET", FEED_DIALOG, this::feedDialog);
        server.on("POST", FEED_DIALOG, this::postToFeed);
        server.on("GET", MY_FEED, this::myFeed);
    }

    /**
     * The OAuth dialog's form posted ({client_id, redirect_uri, response_type=token, scope, ...,
     * email, pass}): the redirect goes on with &expires_in=…&granted_scopes=…&denied_scopes=.
     */
    private void signedIn(StringBuilder location, Store.NetworkAccount account, BackendServer.Call call) {
        String scope = call.form("scope") == null ? "" : call.form("scope");
        // Every scope asked for is granted and denied_scopes is always empty here, whereas
        // Facebook's dialog lets the user decline some of the permissions an app asks for.
        location.append("&expires_in=").append(EXPIRES_IN)
                .append("&granted_scopes=").append(encode(scope))
                .append("&denied_scopes=");
        if (call.form("e2e") != null) {
            location.append("&e2e=").append(encode(call.form("e2e")));
        }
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
            // A modifier such as ".type(large)" is cut off and ignored, so every picture size
            // gives the same stored URL; Graph answers each picture type with an image of that
            // size.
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
                // is_silhouette is always false in this stub, while Graph sets it true for an
                // account still showing the default profile picture.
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

    /**
     * {app_id, access_token, redirect_uri, name, link, picture, caption, description, ...}: the
     * share form, showing the post, with a field for the user's own words. A token Facebook did not
     * give: back to redirect_uri with Graph's error 190.
     */
    private void feedDialog(BackendServer.Call call) throws IOException {
        if (feedAccount(call) == null) {
            return;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Share on Facebook</title></head><body><form method=\"post\" action=\"")
                .append(FEED_DIALOG).append("\">");
        for (Map.Entry<String, String> field : call.queryParams().entrySet()) {
            page.append("<input type=\"hidden\" name=\"").append(html(field.getKey())).append("\" value=\"")
                    .append(html(field.getValue())).append("\">");
        }
        page.append("<h1>").append(html(call.form("name"))).append("</h1><p>").append(html(call.form("description")))
                .append("</p><textarea name=\"message\"></textarea><button type=\"submit\">Post to Facebook</button>"
                        + "</form></body></html>");
        call.sendText(200, "text/html", page.toString());
    }

    /**
     * The share form posted: the post, {message and the dialog's name, link, picture, caption,
     * description}, goes on the account's wall; a redirect to redirect_uri?post_id=….
     */
    private void postToFeed(BackendServer.Call call) throws IOException {
        Store.NetworkAccount account = feedAccount(call);
        if (account == null) {
            return;
        }
        JsonObject post = new JsonObject();
        synchronized (walls) {
            post.addProperty("id", account.id + "_" + (++lastPostId));
            List<JsonObject> wall = walls.get(account.id);
            if (wall == null) {
                wall = new ArrayList<>();
                walls.put(account.id, wall);
            }
            wall.add(post);
        }
        if (call.form("message") != null && !call.form("message").isEmpty()) {
            post.addProperty("message", call.form("message"));
        }
        for (String field : POST_FIELDS) {
            if (call.form(field) != null && !call.form(field).isEmpty()) {
                post.addProperty(field, call.form(field));
            }
        }
        post.addProperty("created_time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                .format(Instant.now().atOffset(ZoneOffset.UTC)));
        call.redirect(call.form("redirect_uri") + "?post_id=" + encode(post.get("id").getAsString()));
    }

    /** {access_token}: {data: the posts on the account's wall, newest first}. */
    private void myFeed(BackendServer.Call call) throws IOException {
        Store.NetworkAccount account = store.networkAccountByToken(NET, call.query("access_token"));
        if (account == null) {
            me(call);
            return;
        }
        JsonArray data = new JsonArray();
        synchronized (walls) {
            List<JsonObject> wall = walls.get(account.id);
            for (int i = wall == null ? -1 : wall.size() - 1; i >= 0; i--) {
                data.add(wall.get(i));
            }
        }
        JsonObject answer = new JsonObject();
        // The answer holds only data, with no paging member such as Graph's edge answers carry.
        answer.add("data", data);
        call.send(200, answer);
    }

    /**
     * The account of the dialog's access_token; null when there is none or no redirect_uri, after
     * answering: 400, or a redirect to redirect_uri with Graph's error 190.
     */
    private Store.NetworkAccount feedAccount(BackendServer.Call call) throws IOException {
        String redirect = call.form("redirect_uri");
        if (call.form("app_id") == null || redirect == null) {
            call.error(400, "app_id and redirect_uri are required");
            return null;
        }
        Store.NetworkAccount account = store.networkAccountByToken(NET, call.form("access_token"));
        if (account == null) {
            call.redirect(redirect + "?error_code=190&error_message=" + encode("Invalid OAuth access token."));
        }
        return account;
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
