/*
 * Imitates Uber's sign-in in memory: the form post issues a one-time code, the token call swaps
 * that code or a refresh token for a new token pair, and revoke and check look up access tokens.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Uber's OAuth 2.0 server on login.uber.com, a sign-in service: the authorize page
 * (a form for the account's login and password that redirects to the app's redirect address with
 * ?code=… once they match an account), the token endpoint (authorization_code and refresh_token
 * grants, answered as Uber does: {access_token, refresh_token, token_type, expires_in, scope})
 * and token revocation; and the taxi server's check of a linked Uber token
 * (POST /v3/taxi/carrier/check_uber_token {taxi_token}: {isActive}). Accounts: seed key
 * "taxi_groups", member "uber_accounts" ({login, password, uuid}).
 */
final class UberHandler {

    private static final String AUTHORIZE = "https://login.uber.com/oauth/v2/authorize";

    /** login → {login, password, uuid} */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** code → the account's uuid; a code is used once */
    private final Map<String, String> codes = new HashMap<>();
    /** access token → uuid */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token → uuid */
    private final Map<String, String> refreshTokens = new HashMap<>();

    UberHandler(Store store) throws IOException {
        JsonObject seed = store.seedObject("taxi_groups");
        if (seed.has("uber_accounts")) {
            for (JsonElement e : seed.getAsJsonArray("uber_accounts")) {
                accounts.put(Store.text(e.getAsJsonObject(), "login"), e.getAsJsonObject());
            }
        }
    }

    void register(BackendServer server) {
        server.on("GET", AUTHORIZE, this::authorize);
        server.on("POST", AUTHORIZE, this::signIn);
        server.on("POST", "https://login.uber.com/oauth/token", this::token);
        server.on("POST", "https://login.uber.com/oauth/revoke", this::revoke);
        server.on("POST", TaxiHandler.BASE + "taxi/carrier/check_uber_token", this::check);
    }

    /** {client_id, response_type=code, redirect_uri, scope}: the sign-in form. */
    private void authorize(BackendServer.Call call) throws IOException {
        if (call.query("client_id") == null || call.query("redirect_uri") == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        page(call, null);
    }

    /** The posted login and password: a redirect to redirect_uri/?code=… when they match. */
    private synchronized void signIn(BackendServer.Call call) throws IOException {
        String redirect = call.form("redirect_uri");
        if (call.form("client_id") == null || redirect == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        JsonObject account = accounts.get(call.form("login"));
        if (account == null || !Store.text(account, "password").equals(call.form("password"))) {
            page(call, "Wrong e-mail or password");
            return;
        }
        String code = Store.newToken();
        codes.put(code, Store.text(account, "uuid"));
        String base = redirect.matches("^[a-z]+://[^/]+$") ? redirect + "/" : redirect;
        call.redirect(base + (base.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, "UTF-8"));
    }

    private void page(BackendServer.Call call, String error) throws IOException {
        Map<String, String> hidden = new LinkedHashMap<>();
        for (String key : new String[] {"client_id", "response_type", "redirect_uri", "scope"}) {
            String value = call.form(key);
            if (value != null) {
                hidden.put(key, value);
            }
        }
        call.sendText(200, "text/html", SignInPage.render("Uber", AUTHORIZE, hidden, "login", "password", error));
    }

    /** grant_type authorization_code (code) or refresh_token (refresh_token). */
    private synchronized void token(BackendServer.Call call) throws IOException {
        String grant = call.form("grant_type");
        String uuid = null;
        // Only client_id is checked for this grant; client_secret and redirect_uri are never read,
        // unlike Uber's token endpoint, which requires them.
        if ("authorization_code".equals(grant) && call.form("client_id") != null) {
            uuid = codes.remove(call.form("code"));
        } else if ("refresh_token".equals(grant)) {
            uuid = refreshTokens.remove(call.form("refresh_token"));
        }
        if (uuid == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            call.send(400, error);
            return;
        }
        String access = Store.newToken();
        String refresh = Store.newToken();
        accessTokens.put(access, uuid);
        refreshTokens.put(refresh, uuid);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", 2592000);
        out.addProperty("scope", "profile request");
        call.send(200, out);
    }

    /** {token}: the access token no longer works. */
    private synchronized void revoke(BackendServer.Call call) throws IOException {
        // Revocation here needs no client credentials, unlike Uber, which requires client_id and
        // client_secret with the token.
        accessTokens.remove(call.form("token"));
        call.send(200, new JsonObject());
    }

    /** {taxi_token}: whether Uber knows the token. */
    private synchronized void check(BackendServer.Call call) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("isActive", accessTokens.containsKey(call.form("taxi_token")));
        call.send(200, out);
    }
}
