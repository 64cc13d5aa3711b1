/*
 * Stand-in for the Google Play services app's side of cloud messaging on the device: its standing
 * connection to Google's push servers (mtalk.google.com; here the stand-in server on that name)
 * and the broadcast by which it hands each message to the app. No Google servers.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connection per GCM token, opened when InstanceID hands the token out. It waits at the push
 * server for the token's messages (GET https://mtalk.google.com/receive?token=..., answered when a
 * message is there or after a while with none) and delivers each one as Play services does: the
 * ordered broadcast com.google.android.c2dm.intent.RECEIVE to the app's package, for receivers
 * that hold the app's permission C2D_MESSAGE, with the message's data as string extras plus
 * "from" (the sender id the token was made for), "collapse_key" and the google.* keys. A
 * connection that fails is tried again later, waiting longer each time, up to a minute.
 */
final class GcmConnection implements Runnable {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String TAG = "GcmConnection";
    private static final String SERVER = "https://mtalk.google.com/receive";
    private static final Map<String, GcmConnection> OPEN = new HashMap<>();

    private final String token;
    private final String senderId;
    private volatile Context context;

    private GcmConnection(String token, String senderId) {
        this.token = token;
        this.senderId = senderId;
    }

    /** Opens the token's connection once; later calls only name the app's current context. */
    static synchronized void open(Context context, String senderId, String token) {
        GcmConnection connection = OPEN.get(token);
        if (connection == null) {
            connection = new GcmConnection(token, senderId);
            OPEN.put(token, connection);
            connection.context = context.getApplicationContext();
            Thread thread = new Thread(connection, "gcm-connection");
            thread.setDaemon(true);
            thread.start();
        } else {
            connection.context = context.getApplicationContext();
        }
    }

    @Override
    public void run() {
        long retry = 1000;
        while (true) {
            try {
                JSONArray messages = receive();
                retry = 1000;
                for (int i = 0; i < messages.length(); i++) {
                    deliver(messages.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "push server: " + e);
                try {
                    Thread.sleep(retry);
                } catch (InterruptedException interrupted) {
                    return;
                }
                retry = Math.min(retry * 2, 60000);
            }
        }
    }

    /** The token's waiting messages: [{message_id, sent_time, collapse_key?, data: {...}}]. */
    private JSONArray receive() throws IOException, JSONException {
        // Messages are fetched by repeated HTTPS requests, one loop per token. Play services keeps
        // a single persistent socket to its push servers for the whole device.
        URL url = new URL(SERVER + "?token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            return new JSONArray(read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(JSONObject message) throws JSONException {
        Context app = context;
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        JSONObject data = message.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.getString(key));
            }
        }
        intent.putExtra("from", senderId);
        intent.putExtra("collapse_key", message.optString("collapse_key", "do_not_collapse"));
        intent.putExtra("google.message_id", message.getString("message_id"));
        intent.putExtra("google.sent_time", message.getLong("sent_time"));
        app.sendOrderedBroadcast(intent, app.getPackageName() + ".permission.C2D_MESSAGE");
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
