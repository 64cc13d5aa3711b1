/*
 * Carries the fields of one create or update call. Gson writes every int under its @SerializedName
 * key, so a field left unset goes out as 0, as is_before and the parent fields do on a create.
 */
package org.brirelia.tripplan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the trip plan create and update requests, written by plain Gson: the checkin to put in
 * the plan, its type (1 event, 2 hotel, 3 transport, 5 taxi) and, for an update, the item it is
 * placed before (is_before 1) or after (0).
 */
public class TripPlanRequest {

    @SerializedName("checkin_id")
    private int id;

    @SerializedName("type")
    private int type;

    @SerializedName("is_before")
    private int isBefore;

    /**
     * The parent pair names the neighbouring item by its checkin id and its type code.
     */
    @SerializedName("parent_checkin_id")
    private int parentCheckinId;

    @SerializedName("parent_type")
    private int parentType;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsBefore(int isBefore) {
        this.isBefore = isBefore;
    }

    public void setParentCheckinId(int parentCheckinId) {
        this.parentCheckinId = parentCheckinId;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }
}
