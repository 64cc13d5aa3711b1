/*
 * Stand-in for Google Play services' plus People API; the stand-in answers from the device's
 * Google account in AccountManager (see Plus.PeopleApi).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    /**
     * The signed-in user, or null when the client has no account to read.
     *
     * @throws IllegalStateException when the client is not connected
     */
    Person getCurrentPerson(GoogleApiClient client);

    /** Loads the people the user can see, one page at a time (pageToken null for the first). */
    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

    /**
     * This result carries only a status; the real result also gives the person buffer and the next
     * page token.
     */
    interface LoadPeopleResult extends Result {
    }
}
