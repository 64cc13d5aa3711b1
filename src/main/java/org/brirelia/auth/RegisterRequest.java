/*
 * Collects the fields of a sign-up or login call through setters and turns them into a JSONObject
 * in build. Only fields carrying @Expose are serialised, which is why every field has that
 * annotation. The numeric fields are boxed Integers so that they stay null, and are left out,
 * until their setter is called; a primitive would always be sent, even as 0.
 */
package org.brirelia.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.hotels.IRequest;

/**
 * Body of REGISTER_USER (social sign-up), AUTHINTICATE_BY_EMAIL and REGISTER_USER_BY_EMAIL.
 * Only the fields that were set are sent: Gson leaves out null values, so the e-mail login
 * sends just secret, device_type and app_name.
 */
public class RegisterRequest implements IRequest {

    /**
     * The value passed to setDeviceType for this platform.
     */
    public static final int DEVICE_TYPE_ANDROID = 1;

    @SerializedName("secret")
    @Expose(serialize = true)
    private String secret;

    @SerializedName("app_name")
    @Expose(serialize = true)
    private String appName;

    @SerializedName("device_type")
    @Expose(serialize = true)
    private Integer deviceType;

    @SerializedName("soc_id")
    @Expose(serialize = true)
    private String socId;

    @SerializedName("soc_net")
    @Expose(serialize = true)
    private Integer socNet;

    @SerializedName("soc_token")
    @Expose(serialize = true)
    private String socToken;

    @SerializedName("first_name")
    @Expose(serialize = true)
    private String firstName;

    @SerializedName("last_name")
    @Expose(serialize = true)
    private String lastName;

    @SerializedName("email")
    @Expose(serialize = true)
    private String email;

    @SerializedName("avatar")
    @Expose(serialize = true)
    private String avatar;

    @SerializedName("password")
    @Expose(serialize = true)
    private String password;

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Autoboxes the int; once called, device_type is always part of the body.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSocId(String socId) {
        this.socId = socId;
    }

    public void setSocNet(int socNet) {
        this.socNet = socNet;
    }

    public void setSocToken(String socToken) {
        this.socToken = socToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Has no side effects: JSONObjectRequest calls it twice.
     */
    @Override
    public JSONObject build() {
        // A new Gson is made per call: excludeFieldsWithoutExposeAnnotation drops any field
        // without @Expose, and Gson's default skips null fields.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            // Goes through a JSON string because IRequest returns an org.json object; e.g. with
            // only secret, app name and device type set, the result has exactly those three keys.
            return new JSONObject(gson.toJson(this));
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and build returns null, so callers get
            // no body.
            e.printStackTrace();
            return null;
        }
    }
}
