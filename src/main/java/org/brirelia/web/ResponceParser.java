/*
 * A stateless classifier: parseResponce turns one body into a ResultReason, and hasValue decides
 * whether an error key really marks a failure.
 */
package org.brirelia.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.brirelia.web.params.ResultReason;

/**
 * Classifies a body returned by {@link Poster}. Poster hands back the body of every answer it
 * gets; an answer with a non-2xx status always comes as a JSON object with an "error" key, which
 * is also how the backend itself reports errors.
 */
public class ResponceParser {

    private ResponceParser() {
    }

    /**
     * null: no answer at all (IO_EXEPTION). Blank, "null", "{}" or "[]": EMPTY_RESULT. A JSON
     * object whose "error" or "errors" key holds a value: BAD_REQUEST. Text that is not JSON:
     * PARSING_ERROR. Any other JSON: OK.
     */
    public static ResultReason parseResponce(String responce) {
        if (responce == null) {
            return ResultReason.IO_EXEPTION;
        }
        // Surrounding whitespace is ignored, so a body of spaces counts as empty.
        String body = responce.trim();
        if (body.length() == 0) {
            return ResultReason.EMPTY_RESULT;
        }
        Object value;
        try {
            // Only the first JSON value is read, so text after it does not change the result.
            value = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            return ResultReason.PARSING_ERROR;
        }
        // A literal null body parses to JSONObject.NULL.
        if (value == null || value == JSONObject.NULL) {
            return ResultReason.EMPTY_RESULT;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (hasValue(object, "error") || hasValue(object, "errors")) {
                return ResultReason.BAD_REQUEST;
            }
            // Examples: {"error":"bad"} is BAD_REQUEST, {"error":false,"id":1} is OK, and
            // {"error":false} alone is also OK because it has one key.
            return object.length() == 0 ? ResultReason.EMPTY_RESULT : ResultReason.OK;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0 ? ResultReason.EMPTY_RESULT : ResultReason.OK;
        }
        if (value instanceof String && !body.startsWith("\"")) {
            // JSONTokener reads a bare word as a string; only a quoted string is JSON.
            return ResultReason.PARSING_ERROR;
        }
        // Reached by numbers, booleans and quoted strings, e.g. 42, true or "done".
        return ResultReason.OK;
    }

    private static boolean hasValue(JSONObject object, String key) {
        // A missing key or a JSON null means no error.
        if (!object.has(key) || object.isNull(key)) {
            return false;
        }
        Object value = object.opt(key);
        // "error": false or "error": "" is a success flag, not an error.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return ((String) value).length() > 0;
        }
        // Numbers, objects and arrays always count as errors, e.g. "error": 0 or "errors": [].
        return true;
    }
}
