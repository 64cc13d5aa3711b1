/*
 * Stand-in for the Kate VK API's Api (com.perm.kate.api): the VK client the app signs in and
 * shares with. getProfiles calls VK's API method users.get over HTTPS on api.vk.com, as the real
 * library does (the stand-in server answers it there); wall posting is not part of this stand-in
 * and fails with an IOException, which the app's callers treat as a failed VK request.
 */
package com.perm.kate.api;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class Api {

    private final String accessToken;
    private final String appId;

    /**
     * @param accessToken the user's VK token (may be null when nobody signed in with VK)
     * @param appId       the VK application id
     */
    public Api(String accessToken, String appId) {
        this.accessToken = accessToken;
        this.appId = appId;
    }

    private static final String API_URL = "https://api.vk.com/method/";
    private static final String API_VERSION = "5.21";

    /**
     * Loads the profiles of the given users (by id or screen name) with the given
     * comma-separated fields, in the order VK answers.
     *
     * @throws IOException when VK cannot be reached or answers with an error (its message)
     */
    public ArrayList<User> getProfiles(Collection<Long> userIds, Collection<String> screenNames, String fields,
                                       String nameCase, String captchaKey, String captchaSid) throws IOException {
        StringBuilder ids = new StringBuilder();
        if (userIds != null) {
            for (Long id : userIds) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
        }
        if (screenNames != null) {
            for (String name : screenNames) {
                ids.append(ids.length() > 0 ? "," : "").append(name);
            }
        }
        Uri.Builder url = Uri.parse(API_URL + "users.get").buildUpon()
                .appendQueryParameter("user_ids", ids.toString());
        if (fields != null) {
            url.appendQueryParameter("fields", fields);
        }
        if (nameCase != null) {
            url.appendQueryParameter("name_case", nameCase);
        }
        if (captchaKey != null && captchaSid != null) {
            url.appendQueryParameter("captcha_key", captchaKey).appendQueryParameter("captcha_sid", captchaSid);
        }
        try {
            JSONArray response = call(url).getJSONArray("response");
            ArrayList<User> users = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject o = response.getJSONObject(i);
                User user = new User();
                // Only these three fields are read, whatever fields were asked for; the library's
                // own parsing also sets the user's id and other returned fields, which stay unset
                // here.
                user.first_name = o.optString("first_name", null);
                user.last_name = o.optString("last_name", null);
                user.photo_big = o.optString("photo_big", null);
                users.add(user);
            }
            return users;
        } catch (JSONException e) {
            throw new IOException("VK method users.get: unreadable answer: " + e.getMessage(), e);
        }
    }

    /**
     * Would post the message with the attachments (links or VK media ids) on the owner's wall and
     * return the new post's id.
     *
     * @throws IOException always: wall posting is not part of this stand-in
     */
    public long createWallPost(long ownerId, String message, Collection<String> attachments, String export,
                               boolean servicesOnly, boolean fromGroup, boolean signed, Double latitude,
                               Double longitude, Long publishDate, String captchaKey) throws IOException {
        throw unreachable("wall.post");
    }

    /** GETs the method with the token and API version; VK's {"error": …} answers become IOExceptions. */
    private JSONObject call(Uri.Builder url) throws IOException, JSONException {
        if (accessToken != null) {
            url.appendQueryParameter("access_token", accessToken);
        }
        url.appendQueryParameter("v", API_VERSION);
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("VK answered HTTP " + status);
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (answer.has("error")) {
                JSONObject error = answer.getJSONObject("error");
                throw new IOException("VK error " + error.optInt("error_code") + ": " + error.optString("error_msg"));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private IOException unreachable(String method) {
        return new IOException("VK method " + method + " for app " + appId + " is not part of this stand-in"
                + (accessToken == null ? " (and no VK token is stored)" : ""));
    }
}
