/*
 * Stand-in for Google Play services' GoogleAuthUtil: OAuth tokens answered by Android's
 * AccountManager (Robolectric's ShadowAccountManager can feed it); no Google servers.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final long TIMEOUT_SECONDS = 30;

    private GoogleAuthUtil() {
    }

    /**
     * A token for the scope (used as AccountManager's auth token type) on the named Google
     * account: the one AccountManager has cached, else the one its authenticator gives. When the
     * authenticator answers with an intent instead (the user must approve), that intent comes in
     * a UserRecoverableAuthException.
     *
     * @throws IllegalStateException on the main thread
     * @throws GoogleAuthException when the device has no such Google account or the authenticator
     * fails
     * @throws IOException when the authenticator cannot be reached
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        AccountManager manager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
                break;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
        }
        // Here the token comes from AccountManager, cached token first and then the authenticator;
        // the real GoogleAuthUtil obtains tokens through Google Play services.
        String cached = manager.peekAuthToken(account, scope);
        if (cached != null) {
            return cached;
        }
        try {
            AccountManagerFuture<Bundle> future = manager.getAuthToken(account, scope, null, false, null, null);
            Bundle result = future.getResult(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (token != null) {
                return token;
            }
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null) {
                throw new UserRecoverableAuthException("NeedPermission", intent);
            }
            throw new GoogleAuthException("no token for " + scope);
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException("token request cancelled", e);
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(String.valueOf(e.getMessage()), e);
        }
    }
}
