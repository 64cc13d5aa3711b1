/*
 * Stand-in for Google Play services' InstanceID: registration tokens made on the device once per
 * install and kept in SharedPreferences; no Google servers. A token for cloud messaging opens the
 * device's connection to the push server (GcmConnection), which delivers its messages to the app.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * One instance per app. The first getToken for an (authorized entity, scope) pair makes a random
 * token and stores it; later calls, also after a restart, return the same token until the app's
 * data is cleared. A token for GoogleCloudMessaging.INSTANCE_ID_SCOPE receives the pushes sent to
 * it from then on.
 */
public final class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid.standin";
    private static InstanceID instance;

    private final SharedPreferences preferences;
    private final SecureRandom random = new SecureRandom();
    private Context context;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * @param authorizedEntity the sender (project) id the token is for
     * @param scope            for example GoogleCloudMessaging.INSTANCE_ID_SCOPE
     * @param extras           not used
     * @throws IOException when the entity or scope is empty, as the real service refuses them
     * @throws IllegalStateException on the main thread
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getToken must not be called on the main thread");
        }
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (this) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = id() + ":" + randomText(105);
                preferences.edit().putString(key, token).commit();
            }
            if (GoogleCloudMessaging.INSTANCE_ID_SCOPE.equals(scope)) {
                GcmConnection.open(context, authorizedEntity, token);
            }
            return token;
        }
    }

    /** The install's id, made on first use and kept. */
    private String id() {
        // The id stays private here. Play services exposes it through a public getId() and also
        // offers deleteToken and deleteInstanceID, which this stub lacks.
        String id = preferences.getString("id", null);
        if (id == null) {
            id = randomText(8);
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
