/*
 * Singleton that runs each request synchronously on the calling thread through HttpURLConnection,
 * so it must not be called on the main thread, where Android forbids network I/O. Every public
 * method goes through execute, which sets timeouts and headers, writes the JSON body in UTF-8,
 * reads the answer in the charset the server names, and maps failures to null or to an error
 * object. Map bodies are converted by toJsonObject and toJsonValue, which recurse through nested
 * maps, collections and arrays. The overloads without a token read it from UserPreferences on
 * every call, so a token saved later is picked up.
 */
package org.brirelia.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;

/**
 * The blocking HTTP transport behind {@link Requestable}. Bodies are sent as JSON and the user
 * token goes in the USER-AUTH header. Each method returns the body of the answer, or null when no
 * answer came (network failure). An answer with a non-2xx status is returned as a JSON object with
 * an "error" key (the server's own error object when it sent one), so that
 * {@link ResponceParser} reports it as BAD_REQUEST.
 */
public class Poster extends Requestable {

    private static final String HEADER_AUTH = "USER-AUTH";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * 15 s to connect and 60 s of silence while reading; going past either throws a timeout, which
     * execute turns into null.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static Poster sInstance;

    /**
     * Used only for values that toJsonValue cannot map by itself.
     */
    private final Gson mGson = new Gson();

    private Poster() {
    }

    public static synchronized Poster getInstance() {
        if (sInstance == null) {
            sInstance = new Poster();
        }
        return sInstance;
    }

    /**
     * This overload has no token parameter; the stored user token is sent when there is one.
     */
    @Override
    public String makeHttpPost(Map<String, String> requestBody, String url) {
        return execute("POST", url, toJsonObject(requestBody).toString(), storedToken());
    }

    @Override
    public String makeHttpPost(Map<String, Object> requestBody, String url, String token) {
        return execute("POST", url, toJsonObject(requestBody).toString(), token);
    }

    /**
     * This overload has no token parameter; the stored user token is sent when there is one.
     */
    @Override
    public String makeHttpPost(String url, JSONArray requestBody) {
        // A null array is sent as an empty JSON array rather than leaving the body out.
        return execute("POST", url, requestBody != null ? requestBody.toString() : "[]", storedToken());
    }

    @Override
    public String makeHttpGet(String url, String token) {
        return execute("GET", url, null, token);
    }

    @Override
    public void makeHttpDelete(String url, String token) {
        // The answer is read, then discarded.
        execute("DELETE", url, null, token);
    }

    /**
     * This overload has no token parameter; the stored user token is sent when there is one.
     */
    @Override
    public String makeHttpPut(String url, JSONArray body) {
        return execute("PUT", url, body != null ? body.toString() : "[]", storedToken());
    }

    private String storedToken() {
        return UserPreferences.getToken();
    }

    private String execute(String method, String url, String body, String token) {
        HttpURLConnection connection = null;
        try {
            // openConnection does no I/O yet; the request is sent at getOutputStream or
            // getResponseCode.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            // With no token the header is left out entirely, e.g. before sign-in.
            if (token != null) {
                connection.setRequestProperty(HEADER_AUTH, token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
                // Fixed-length mode sends Content-Length without buffering the body. It takes the
                // byte count, which is larger than body.length() for non-ASCII text.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    // Closed in finally so the stream is released even when the write fails,
                    // before the IOException reaches the catch below.
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // For 4xx and 5xx the body is in the error stream, which may be null; a null stream is
            // read as an empty answer.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = in != null ? read(in, charsetOf(connection.getContentType())) : "";
            L.d(method + " " + url + " -> " + status);
            // Only 2xx is success; any other status, including a 3xx that was not followed, goes
            // through toErrorBody.
            if (status >= 200 && status < 300) {
                return answer;
            }
            return toErrorBody(status, connection.getResponseMessage(), answer);
        } catch (IOException e) {
            L.e(method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs for every outcome, error answers and exceptions included.
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps a JSON object that already carries "error"; anything else is wrapped as
     * {"error": <body, or the status message when the body is empty>, "status": <code>}.
     */
    private static String toErrorBody(int status, String message, String answer) {
        // Examples: a 400 with {"error":"bad id"} is returned as it is; a 500 with an HTML page
        // becomes {"error":"<html>…","status":500}; a 404 with an empty body becomes {"error":"Not
        // Found","status":404}; {"error":null} is nested whole under a new "error".
        Object parsed = null;
        String trimmed = answer.trim();
        if (trimmed.length() > 0) {
            try {
                // nextValue reads only the first value, so text after it is ignored.
                parsed = new JSONTokener(trimmed).nextValue();
            } catch (JSONException e) {
                // not JSON: wrapped below
            }
        }
        if (parsed instanceof JSONObject && ((JSONObject) parsed).has("error")
                && !((JSONObject) parsed).isNull("error")) {
            return trimmed;
        }
        JSONObject error = new JSONObject();
        try {
            // An object without a usable "error", or any array, is kept whole under "error".
            if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                error.put("error", parsed);
            } else if (trimmed.length() > 0) {
                error.put("error", trimmed);
            } else {
                // getResponseMessage may be null, so the text falls back to something like "HTTP
                // 503".
                error.put("error", message != null ? message : "HTTP " + status);
            }
            error.put("status", status);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which cannot occur here
        }
        return error.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            // Example: "application/json; charset=\"UTF-16\"" splits on ";", and the quotes are
            // stripped to leave UTF-16.
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(param.substring("charset=".length()).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        L.e("unknown charset in " + contentType);
                    }
                }
            }
        }
        return UTF_8;
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to end of stream and keeps the whole answer in memory.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            // Closed even when reading fails.
            in.close();
        }
    }

    private JSONObject toJsonObject(Map<String, ?> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    // A value that cannot be written, such as a non-finite Double, makes put
                    // throw; only that entry is skipped and the rest of the body is still sent.
                    object.put(entry.getKey(), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    L.e("skipping body value " + entry.getKey() + ": " + e);
                }
            }
        }
        return object;
    }

    /**
     * Turns a body value into what org.json writes: org.json values stay, Gson trees, maps,
     * collections and arrays are converted, null becomes JSON null, other objects go through Gson.
     */
    private Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof JsonElement) {
            // A Gson tree is printed and then parsed back.
            return new JSONTokener(value.toString()).nextValue();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null".
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // java.lang.reflect.Array also covers primitive arrays, boxing each item, e.g.
            // int[]{1, 2} becomes [1,2].
            for (int i = 0, size = Array.getLength(value); i < size; i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        // Any other object is serialized by Gson and parsed back into org.json values.
        return new JSONTokener(mGson.toJson(value)).nextValue();
    }
}
