/*
 * Gson-mapped feed entry that pairs a user profile with an action, a timestamp and two
 * numeric-coded enums, and appears as an item in an alphabet list whose identity comes from the
 * profile's hash.
 */
package org.brirelia.feed.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.brirelia.activities.people.friends.adapters.AlphabetListItem;
import org.brirelia.profile.model.Profile;

public class Feed extends AlphabetListItem {

    /**
     * The JSON key "activity" fills this field, while the JSON key "action" fills actionName
     * below.
     */
    @Expose(serialize = true)
    @SerializedName("activity")
    private Action action;

    @Expose(serialize = true)
    @SerializedName("user")
    private Profile profile;

    @Expose(serialize = true)
    @SerializedName("date")
    private long date;

    @Expose(serialize = true)
    @SerializedName("action")
    private ActionName actionName;

    @Expose(serialize = true)
    @SerializedName("type")
    private ActionType type;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public ActionName getActionName() {
        return actionName;
    }

    public void setActionName(ActionName actionName) {
        this.actionName = actionName;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    @Override
    public int getUniqueId() {
        // Requires profile to be set, otherwise this throws NullPointerException; entries whose
        // profiles hash equally get the same id.
        return profile.hashCode();
    }

    @Override
    public void calculateSortString() {

    }

    /**
     * Gson reads the JSON strings "0" and "1" into these constants, so "action": "1" yields
     * BUY_RICKET.
     */
    public static enum ActionName {
        @SerializedName("0")
        CHECKIN,
        @SerializedName("1")
        BUY_RICKET
    }

    public static enum ActionType {
        @SerializedName("0")
        PLANE,
        @SerializedName("1")
        TRAIN,
        @SerializedName("2")
        EVENT,
        @SerializedName("3")
        HOTEL
    }
}
