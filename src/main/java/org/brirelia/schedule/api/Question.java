/*
 * Holds one session question read from JSON by Gson; both fields are marked to be read but not
 * written when Gson honours @Expose, and the getters only return what was parsed.
 */
package org.brirelia.schedule.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.brirelia.profile.model.Profile;

/**
 * A question asked on a schedule session, from [{message, profile:{user_id, first_name,
 * last_name, avatar_url, company, ...}}] (the session's question list). Not the survey question
 * of activities.event.fragment.entity.Question.
 */
public class Question {

    @Expose(serialize = false)
    @SerializedName("message")
    private String message;

    /**
     * Author of the question.
     */
    @Expose(serialize = false)
    @SerializedName("profile")
    private Profile profile;

    public String getMessage() {
        return message;
    }

    public Profile getProfile() {
        return profile;
    }
}
