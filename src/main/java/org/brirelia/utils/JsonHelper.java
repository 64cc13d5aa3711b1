/*
 * Every reader first calls value, which maps a null object, a null key, a missing key or a JSON
 * null to null. It then converts by the runtime type that org.json stored. A value that cannot be
 * read gives the type's default instead of throwing.
 */
package org.brirelia.utils;

import org.json.JSONObject;

/**
 * Null-safe reads of org.json values. A missing key or a JSON null gives the default (0, false,
 * null); the parse* methods also accept the value written as a string.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static int getInt(JSONObject json, String key) {
        Object value = value(json, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // The text is parsed as a double first, so "12.7" still reads, truncated to 12.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String getString(JSONObject json, String key) {
        Object value = value(json, key);
        // Any non-null value is turned into text, so the number 5 reads as "5" and a nested object
        // as its JSON text.
        return value != null ? value.toString() : null;
    }

    /**
     * Like getString, but an empty or blank text also reads as null.
     */
    public static String parseString(JSONObject json, String key) {
        String value = getString(json, key);
        return value != null && value.trim().length() > 0 ? value : null;
    }

    /**
     * true for the JSON literal true, a non-zero number, or the text "true" or "1".
     */
    public static boolean parseBoolean(JSONObject json, String key) {
        Object value = value(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates first, so 0.5 reads as false and 2 reads as true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return false;
    }

    /**
     * The server sends these flags as 0 / 1; only 1 reads as true.
     */
    public static boolean parseBooleanFromInt(JSONObject json, String key) {
        // Goes through getInt, so 1, 1.0 and "1" all count as true. A JSON true gives 0 in getInt
        // and so reads as false.
        return getInt(json, key) == 1;
    }

    public static double parseDouble(JSONObject json, String key) {
        Object value = value(json, key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        return 0d;
    }

    private static Object value(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so opt here only returns
        // real values.
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }
}
