/*
 * Keeps one VK sign-in in memory and persists it. LoginActivity fills the public fields and calls
 * save. restore reads them back in a later process, and reset clears both the stored copy and the
 * fields.
 */
package org.brirelia.vkontakte;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VK account the user signed in with: the VK token, the VK user id and the e-mail VK gave.
 * The fields are public and set directly; save, restore and reset move them to and from the
 * "vkontakte_account" SharedPreferences file, so a sign-in outlives the process.
 */
public class Account {

    private static final String PREFS_NAME = "vkontakte_account";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_EMAIL = "user_email";

    /**
     * Null when nobody is signed in with VK.
     */
    public String access_token;
    /**
     * 0 when nobody is signed in with VK.
     */
    public long user_id;
    /**
     * May be null: VK only gives the e-mail when the user allows it.
     */
    public String user_email;

    /**
     * Writes the three fields; a null token or e-mail removes the stored one.
     */
    public void save(Context context) {
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so a restore right afterwards sees the new values.
        SharedPreferences.Editor editor = preferences(context).edit();
        putOrRemove(editor, KEY_ACCESS_TOKEN, access_token);
        // user_id is always written, 0 included, so restore cannot tell a stored 0 from no value.
        editor.putLong(KEY_USER_ID, user_id);
        putOrRemove(editor, KEY_USER_EMAIL, user_email);
        editor.apply();
    }

    /**
     * Reads the stored account into the fields; with nothing stored they become null, 0 and null.
     */
    public void restore(Context context) {
        SharedPreferences preferences = preferences(context);
        access_token = preferences.getString(KEY_ACCESS_TOKEN, null);
        user_id = preferences.getLong(KEY_USER_ID, 0);
        user_email = preferences.getString(KEY_USER_EMAIL, null);
    }

    /**
     * Signs out: forgets the stored account and clears the fields.
     */
    public void reset(Context context) {
        // Removing the keys, unlike saving cleared fields, also drops user_id, which save would
        // keep as 0.
        preferences(context).edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_EMAIL)
                .apply();
        access_token = null;
        user_id = 0;
        user_email = null;
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Used for both String fields so that saving a null field never leaves an older value stored.
     */
    private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }
}
