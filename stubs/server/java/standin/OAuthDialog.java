package standin;

import java.io.IOException;
import java.util.Map;

/**
 * The OAuth sign-in page (implicit flow) of a network, as Facebook's OAuth dialog and VK's
 * authorize page work alike: GET {client_id, redirect_uri, ...} shows the sign-in form
 * (SignInPage) with the request's parameters as hidden fields; the form posted with the right
 * e-mail and password of one of the network's accounts redirects to
 * redirect_uri#access_token=<a new token>, followed by what the network adds; else the form again
 * with the network's message.
 */
final class OAuthDialog {

    /** What the network adds to the redirect after the token. */
    interface Fragment {
        void append(StringBuilder location, Store.NetworkAccount account, BackendServer.Call call);
    }

    private final Store store;
    private final int net;
    private final String title;
    private final String address;
    /** The request's parameters the form keeps when they come only in the posted form. */
    private final String[] kept;
    private final String wrongPassword;
    private final Fragment fragment;

    OAuthDialog(Store store, int net, String title, String address, String[] kept, String wrongPassword,
                Fragment fragment) {
        this.store = store;
        this.net = net;
        this.title = title;
        this.address = address;
        this.kept = kept;
        this.wrongPassword = wrongPassword;
        this.fragment = fragment;
    }

    void register(BackendServer server) {
        server.on("GET", address, this::form);
        server.on("POST", address, this::signIn);
    }

    private void form(BackendServer.Call call) throws IOException {
        // Any non-null client_id and redirect_uri pass here and in signIn, unlike Facebook's and
        // VK's dialogs, which reject an unknown app id and a redirect_uri that does not match the
        // app's settings.
        if (call.query("client_id") == null || call.query("redirect_uri") == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        page(call, null);
    }

    private void signIn(BackendServer.Call call) throws IOException {
        String redirect = call.form("redirect_uri");
        if (call.form("client_id") == null || redirect == null) {
            call.error(400, "client_id and redirect_uri are required");
            return;
        }
        Store.NetworkAccount account = store.networkAccount(net, call.form("email"), call.form("pass"));
        if (account == null) {
            page(call, wrongPassword);
            return;
        }
        StringBuilder location = new StringBuilder(redirect)
                .append("#access_token=").append(FacebookHandler.encode(store.issueNetworkToken(account)));
        fragment.append(location, account, call);
        call.redirect(location.toString());
    }

    private void page(BackendServer.Call call, String error) throws IOException {
        Map<String, String> hidden = call.queryParams();
        for (String key : kept) {
            if (!hidden.containsKey(key) && call.form(key) != null) {
                hidden.put(key, call.form(key));
            }
        }
        call.sendText(200, "text/html", SignInPage.render(title, address, hidden, "email", "pass", error));
    }
}
