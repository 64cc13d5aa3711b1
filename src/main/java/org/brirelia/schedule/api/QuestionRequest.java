/*
 * Request body holding a single question string. build serializes it with Gson to {"question":
 * ...} and converts the result to an org.json JSONObject for Volley.
 */
package org.brirelia.schedule.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.hotels.IRequest;

public class QuestionRequest implements IRequest {

    @Expose(serialize = true)
    @SerializedName("question")
    private String question;

    public QuestionRequest(String question) {
        this.question = question;
    }

    @Override
    public JSONObject build() {
        // A plain Gson instance ignores @Expose, and it omits null fields, so a null question
        // produces {}.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject object = null;
        Log.e(getClass().getName(), "request : " + json);
        try {
            // On a JSONException the stack trace is printed and build returns null.
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
