/*
 * Asks the VK API through the kate Api for one user's first name, last name and big photo, using
 * the access token and user id set beforehand. The first returned user goes to onResult. A null or
 * empty answer, or any thrown exception, ends in onError with BadAutorizationExaption. Both
 * setters must run before run, because run reads the fields. If they are not set, the token stays
 * null and the id stays 0.
 */
package org.brirelia.activities.logic.api;

import com.perm.kate.api.Api;
import com.perm.kate.api.User;

import java.util.ArrayList;
import java.util.Collections;

import org.brirelia.activities.logic.exaption.BadAutorizationExaption;
import org.brirelia.model.Task;

/**
 * Loads the VK profile (name and big photo) of the signed-in user with the token from the VK
 * login; reports BadAutorizationExaption when VK gives no profile.
 */
public abstract class LoadVkProfileTask extends Task<User> {

    /**
     * The same VK application id placeholder the other Api users pass.
     */
    private static final String APP_ID = "YOUR_VK_APP_ID";

    private static final String FIELDS = "first_name,last_name,photo_big";

    private String accessToken;
    private long userId;

    @Override
    public void run() {
        // A task cancelled before it starts calls neither onResult nor onError.
        if (isCancelled()) {
            return;
        }
        try {
            Api api = new Api(accessToken, APP_ID);
            ArrayList<User> users = api.getProfiles(Collections.singletonList(userId), null,
                    FIELDS, null, null, null);
            // A null list, an empty list and a null first entry all fall through to the error at
            // the end.
            if (users != null && !users.isEmpty() && users.get(0) != null) {
                onResult(users.get(0));
                return;
            }
        } catch (Exception e) {
            // The exception is only printed; control then reaches the same onError as an empty
            // answer.
            e.printStackTrace();
        }
        onError(new BadAutorizationExaption());
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
