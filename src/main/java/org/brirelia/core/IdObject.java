/*
 * Gson target that holds only the id the server assigned; if the answer has no "id", getId returns
 * 0.
 */
package org.brirelia.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An answer that only carries the id of what the server created: {"id": 42}.
 */
public class IdObject {

    @Expose
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
