/*
 * Constants for the Uber sign-in code: client credentials, the redirect address the WebView
 * watches for, the token, revoke and authorize endpoints, and two activity result codes.
 */
package org.brirelia.taxi.uber_api;

public class UberApiContract {

    public static final String UBER = "UBER";

    public static final String UBER_CLIENT_ID = "YOUR_UBER_CLIENT_ID";
    public static final String UBER_CLIENT_SECRET = "YOUR_UBER_CLIENT_SECRET";

    public static final String REDIRECT_URL = "http://localhost:8080";

    public static final String TOKEN_URL = "https://login.uber.com/oauth/token";
    public static final String REVOKING_URL = "https://login.uber.com/oauth/revoke";
    public static final String AUTHORIZE_URL = "https://login.uber.com/oauth/v2/authorize";

    /**
     * ERROR is 0, the same value as Activity.RESULT_CANCELED, and OK is 1.
     */
    public static final int UBER_AUTHORIZATION_ERROR = 0;
    public static final int UBER_AUTHORIZATION_OK = 1;
}
