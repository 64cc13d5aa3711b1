/*
 * Keeps two lazily built Gson instances, compact and pretty-printed, and both serialize only
 * fields marked @Expose. getGson() without an argument returns the pretty one.
 */
package org.brirelia.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    static Gson gson;
    static Gson prettyGson;

    public static Gson getGson() {
        return getGson(true);
    }

    /**
     * Pretty output adds indentation and line breaks; each instance is built on the first request
     * for it and reused afterwards.
     */
    public static Gson getGson(boolean pretty) {
        Gson gson_try = null;
        if (pretty) {
            if (prettyGson == null) {
                synchronized (GsonUtils.class) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    gsonBuilder.setPrettyPrinting();
                    prettyGson = gsonBuilder.create();
                }
            }
            gson_try = prettyGson;
        } else {
            if (gson == null) {
                synchronized (GsonUtils.class) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    gson = gsonBuilder.create();
                }
            }
            gson_try = gson;
        }
        return gson_try;
    }

}
