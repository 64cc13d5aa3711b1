package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The backend's push sender: a push goes to every device the user registered (PUSH_REG_ID)
 * through GCM's HTTP API, with the backend's server key, as the real backend sends it (see
 * GcmHandler). The push is sent before the answer to the call that caused it; a push that fails
 * is reported on stderr and does not fail that call.
 */
final class Pushes {

    /** The backend's GCM server key; the stand-in GCM only checks that one is sent. */
    private static final String SERVER_KEY = "standin-backend-server-key";

    private final Store store;

    Pushes(Store store) {
        this.store = store;
    }

    /** Sends data (push_code and the code's keys) to the user's devices; none registered, none sent. */
    void send(Store.User user, JsonObject data) {
        List<String> pushIds = store.pushIds(user);
        if (pushIds.isEmpty()) {
            return;
        }
        JsonArray ids = new JsonArray();
        for (String id : pushIds) {
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.add("registration_ids", ids);
        body.add("data", data);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GcmHandler.SEND_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "key=" + SERVER_KEY);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(BackendServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                while (in != null && in.read() >= 0) {
                    // the per-device results are not used: every id the app registers stays valid
                }
            }
            if (status != HttpURLConnection.HTTP_OK) {
                System.err.println("standin: push to user " + user.id + " refused by GCM: HTTP " + status);
            }
        } catch (IOException e) {
            System.err.println("standin: push to user " + user.id + " failed: " + e);
        }
    }
}
