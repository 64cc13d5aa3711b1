/*
 * Holds only the search's session id, set before the object is written into the carriage request
 * body.
 */
package org.brirelia.transport.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the carriage request (RestUrls.TICKETS_CARRIAGE + carriageId): {"session_id": …}. It is
 * written by a plain Gson, which still reads SerializedName.
 */
public class CarriageRequest {

    @SerializedName("session_id")
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
