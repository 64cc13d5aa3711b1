/*
 * Holds a login request body of a hashed secret, app name and device type, and build serializes it
 * into a JSONObject through Gson.
 */
package org.brirelia.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.core.EncryptUtils;
import org.brirelia.hotels.IRequest;

public class WMFAuth implements IRequest {

    @SerializedName("secret")
    @Expose(serialize = true)
    private String secret;
    @SerializedName("app_name")
    @Expose(serialize = true)
    private String appName;
    @SerializedName("device_type")
    @Expose(serialize = true)
    private int deviceType;

    public WMFAuth(String userId, int socialNetworkId, String appName, int deviceType) {
        // The secret is the EncryptUtils.md5 hash of a fixed prefix followed by userId and the
        // network code, joined as text; userId "12" with network 3 appends "123".
        secret = EncryptUtils.md5("SECRET_SALT_PLACEHOLDER" + userId + socialNetworkId);
        this.appName = appName;
        this.deviceType = deviceType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public JSONObject build(){
        // excludeFieldsWithoutExposeAnnotation limits output to the three @Expose fields, written
        // under the keys secret, app_name and device_type.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(this);
        JSONObject result = null;

        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
