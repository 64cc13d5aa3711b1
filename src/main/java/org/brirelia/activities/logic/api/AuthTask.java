/*
 * Exchanges a social-network id and access token for the app's own session token. run sends the
 * stored login type, id and token through the shared poster's auth call. It reads a "token" field
 * from the JSON reply and saves it in UserPreferences, then passes the reply's reason to onResult.
 */
package org.brirelia.activities.logic.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginType;
import org.brirelia.activities.logic.exaption.BadAutorizationExaption;
import org.brirelia.model.Task;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

public abstract class AuthTask extends Task<ResultReason> {
    private LoginType loginType;
    private String socialId;
    private String socialToken;

    public AuthTask(LoginType networksId, String id, String token) {
        loginType = networksId;
        socialId = id;
        socialToken = token;
    }

    @Override
    public void run() {
        Result<String> result = BaseApplication.poster.auth(socialId, loginType, socialToken);
        String token = null;
        // A reply with no data skips the token handling and still reaches onResult with the
        // reason.
        if (result.getData() != null) {
            String response = result.getData();
            if (response != null) {
                JsonParser parser = new JsonParser();
                JsonElement tradeElement = parser.parse(response);
                if (tradeElement.isJsonNull()) {
                    //no data
                } else {
                    JsonObject obj = tradeElement.getAsJsonObject();
                    if (obj.has("token")) {
                        JsonElement temp = obj.get("token");
                        if (!temp.isJsonNull()) {
                            token = obj.get("token").getAsString();
                        }
                    }
                }
            }
            // This branch covers a JSON null body, a missing "token" key and a JSON null token
            // value alike. Returning keeps onResult from firing after the error.
            if (token == null) {
                onError(new BadAutorizationExaption());
                return;
            }
            UserPreferences.setToken(token);
        }
        onResult(result.getReason());
    }
}
