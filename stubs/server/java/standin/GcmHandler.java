package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Google's cloud messaging (GCM) servers. A backend sends with GCM's HTTP API:
 * POST https://gcm-http.googleapis.com/gcm/send, header "Authorization: key=<server key>", body
 * {"to": token or "registration_ids": [tokens], "data": {...}, "collapse_key"?}, answered with
 * {multicast_id, success, failure, canonical_ids, results: [{message_id} or {error}]}, one result
 * per token in order. The device's side stands in for Play services' standing connection
 * (mtalk.google.com): GET https://mtalk.google.com/receive?token=T hands over the token's waiting
 * messages once each, [{message_id, sent_time, collapse_key?, data}], and waits up to 20 s for
 * one when none is there. Data values reach the device as text, as GCM delivers them.
 */
final class GcmHandler {

    static final String SEND_URL = "https://gcm-http.googleapis.com/gcm/send";
    private static final String RECEIVE_URL = "https://mtalk.google.com/receive";
    private static final long WAIT_MS = 20000;

    /** token → messages not yet handed to the device */
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private final Random random = new Random();
    private long lastMessageId;

    void register(BackendServer server) {
        server.on("POST", SEND_URL, this::send);
        server.on("GET", RECEIVE_URL, this::receive);
    }

    private void send(BackendServer.Call call) throws IOException {
        String authorization = call.header("Authorization");
        // Only the form of the header is checked, so any key is taken; GCM answers 401 to a server
        // key it did not issue.
        if (authorization == null || !authorization.trim().startsWith("key=")
                || authorization.trim().length() == "key=".length()) {
            call.error(401, "Unauthorized: Authorization: key=<server key> is required");
            return;
        }
        JsonObject body = call.body();
        List<String> tokens = new ArrayList<>();
        if (body.has("to")) {
            tokens.add(Store.text(body, "to"));
        } else if (body.has("registration_ids") && body.get("registration_ids").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("registration_ids")) {
                tokens.add(id.isJsonNull() ? null : id.getAsString());
            }
        } else {
            call.error(400, "Missing \"to\" or \"registration_ids\"");
            return;
        }
        JsonObject data = new JsonObject();
        boolean reservedKey = false;
        if (body.has("data") && body.get("data").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("data").entrySet()) {
                String key = e.getKey();
                reservedKey |= key.equals("from") || key.startsWith("google") || key.startsWith("gcm");
                JsonElement value = e.getValue();
                if (!value.isJsonNull()) {
                    data.addProperty(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        JsonArray results = new JsonArray();
        int success = 0;
        synchronized (waiting) {
            for (String token : tokens) {
                JsonObject result = new JsonObject();
                // Any non-blank token is taken and queued in this stub, whereas GCM answers
                // InvalidRegistration for a token it never gave out.
                if (token == null || token.trim().isEmpty()) {
                    result.addProperty("error", "MissingRegistration");
                } else if (reservedKey) {
                    result.addProperty("error", "InvalidDataKey");
                } else {
                    lastMessageId++;
                    JsonObject message = new JsonObject();
                    message.addProperty("message_id", "0:" + lastMessageId + "%" + Long.toHexString(random.nextLong()));
                    message.addProperty("sent_time", System.currentTimeMillis());
                    if (body.has("collapse_key")) {
                        message.addProperty("collapse_key", Store.text(body, "collapse_key"));
                    }
                    message.add("data", data);
                    // Every message is appended, even with a collapse_key, and none expires; GCM
                    // keeps only the newest undelivered message per collapse key and drops
                    // messages once their time to live has passed.
                    List<JsonObject> queue = waiting.get(token);
                    if (queue == null) {
                        queue = new ArrayList<>();
                        waiting.put(token, queue);
                    }
                    queue.add(message);
                    result.addProperty("message_id", message.get("message_id").getAsString());
                    success++;
                }
                results.add(result);
            }
            waiting.notifyAll();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", Math.abs(random.nextLong()));
        answer.addProperty("success", success);
        answer.addProperty("failure", tokens.size() - success);
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        call.send(200, answer);
    }

    private void receive(BackendServer.Call call) throws IOException {
        String token = call.query("token");
        if (token == null || token.isEmpty()) {
            call.error(400, "token is required");
            return;
        }
        JsonArray messages = new JsonArray();
        long deadline = System.currentTimeMillis() + WAIT_MS;
        synchronized (waiting) {
            List<JsonObject> queue = waiting.get(token);
            while ((queue == null || queue.isEmpty()) && System.currentTimeMillis() < deadline) {
                try {
                    waiting.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
                queue = waiting.get(token);
            }
            if (queue != null) {
                for (JsonObject message : queue) {
                    messages.add(message);
                }
                queue.clear();
            }
        }
        call.send(200, messages);
    }
}
