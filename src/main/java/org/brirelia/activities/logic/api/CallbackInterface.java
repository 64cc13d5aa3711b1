/*
 * Listener that login callbacks notify with the finished login type or a failure.
 */
package org.brirelia.activities.logic.api;

import org.brirelia.activities.logic.LoginType;

public interface CallbackInterface {

    public void onComplete(LoginType loginType);

    public void onError();

}
