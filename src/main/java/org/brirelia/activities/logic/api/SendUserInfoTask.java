/*
 * Uploads the user's name, push id, avatar and email with the stored auth token through the shared
 * poster. Returned data goes to onResult; missing data becomes onError.
 */
package org.brirelia.activities.logic.api;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.exaption.BadAutorizationExaption;
import org.brirelia.model.Task;
import org.brirelia.web.params.Result;

public abstract class SendUserInfoTask extends Task<String> {

    private String firstName;
    private String lastName;
    private String avatar;
    private String email;
    private String pushId;

    public SendUserInfoTask(String firstName, String lastName, String pushId, String avatar, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.pushId = pushId;
        this.avatar = avatar;
        this.email = email;
    }

    @Override
    public void run() {
        Result<String> resultData = BaseApplication.poster.userInfo(firstName, lastName, pushId, avatar, email, UserPreferences.getToken());
        if (resultData.getData() != null) {
            onResult(resultData.getData());
        } else {
            // The reason's text becomes the exception message, so the error handler can tell why
            // the upload failed.
            onError(new BadAutorizationExaption(resultData.getReason().getString()));
        }
    }

}
