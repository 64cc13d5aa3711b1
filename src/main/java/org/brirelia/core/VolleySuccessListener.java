/*
 * Turns Volley success callbacks into typed results. The constructor resolves the result type once
 * from the subclass's generic superclass. onResponse then converts each answer's toString text to
 * that type and calls onResult. A null answer, an unparsable one or one Gson maps to null stops
 * with a log line, so onResult only ever receives a non-null T.
 */
package org.brirelia.core;

import com.android.volley.Response;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * A Volley listener that turns the raw answer (R, e.g. a JSONObject) into the entity T with the
 * app's Gson (only @Expose fields) and hands it to {@link #onResult}. T is read from the type
 * arguments the subclass gives, e.g. new VolleySuccessListener&lt;Event, JSONObject&gt;() {...}.
 * An answer that does not fit T is logged and not delivered.
 */
public abstract class VolleySuccessListener<T, R> implements Response.Listener<R> {

    private final Type mResultType;

    public VolleySuccessListener() {
        // getClass returns the concrete subclass, so a subclass without concrete type arguments
        // fails here at construction rather than at the first answer.
        mResultType = resolveResultType(getClass());
    }

    public abstract void onResult(T result);

    @Override
    public void onResponse(R response) {
        if (response == null) {
            L.e("empty answer, expected " + mResultType);
            return;
        }
        T result;
        try {
            // Gson reads the JSON from the answer's text, so R can be any type whose toString
            // produces JSON.
            result = GsonUtils.getGson(false).fromJson(response.toString(), mResultType);
        } catch (JsonParseException e) {
            L.e("answer does not fit " + mResultType + ": " + e);
            return;
        }
        if (result == null) {
            L.e("empty answer, expected " + mResultType);
            return;
        }
        onResult(result);
    }

    /**
     * Walks up from the concrete listener class to the VolleySuccessListener it extends and takes
     * its first type argument.
     */
    private static Type resolveResultType(Class<?> clazz) {
        Class<?> current = clazz;
        // Walks upward through a subclass of a subclass until it reaches the class whose direct
        // parent is VolleySuccessListener. Reaching the top of the hierarchy ends the loop with
        // current null.
        while (current != null && current.getSuperclass() != VolleySuccessListener.class) {
            current = current.getSuperclass();
        }
        if (current != null) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable here, as in class X<T> extends VolleySuccessListener<T, R>,
                // gives Gson nothing to build. Only a class or a parameterized type such as
                // List<Event> is accepted.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    return argument;
                }
            }
        }
        throw new IllegalStateException(clazz.getName()
                + " must extend VolleySuccessListener with a concrete result type");
    }
}
