/*
 * Stand-in for Google Play services' plus Account API; the stand-in answers from the device's
 * Google account in AccountManager (see Plus.AccountApi).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    /**
     * The e-mail name of the signed-in Google account, or null when the device no longer has one.
     *
     * @throws IllegalStateException when the client is not connected
     */
    String getAccountName(GoogleApiClient client);
}
