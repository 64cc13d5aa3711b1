/*
 * Stand-in for Google Play services' auth GoogleAuthException: a token request that failed for
 * good (no such account, no authenticator).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public GoogleAuthException(String message) {
        super(message);
    }

    public GoogleAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
