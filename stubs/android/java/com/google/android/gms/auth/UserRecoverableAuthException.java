/*
 * Stand-in for Google Play services' auth UserRecoverableAuthException: a token request the user
 * can unblock by going through the intent (for example granting the app access).
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private static final long serialVersionUID = 1L;

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** A copy of the intent to start for a result; null when there is none. */
    public Intent getIntent() {
        return intent != null ? new Intent(intent) : null;
    }
}
