/*
 * The Gson target for the sign-in and sign-up answers, read only through its two getters.
 */
package org.brirelia.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the sign-in and sign-up calls (AUTHINTICATE, REGISTER_USER and their e-mail
 * variants): the id of the user and the token later sent as USER-AUTH.
 * The id may come as a JSON number or string; Gson reads both into the String field.
 */
public class AuthResponse {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("token")
    @Expose
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    /**
     * Logged by the callers, so only the length of the token is shown.
     */
    @Override
    public String toString() {
        // For example, a 32-character token prints as "token=32 chars" and a missing one as
        // "token=null"; the id is printed as is.
        return "AuthResponse{id=" + id + ", token=" + (token == null ? "null" : token.length() + " chars") + "}";
    }
}
