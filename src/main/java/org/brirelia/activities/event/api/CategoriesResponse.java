/*
 * Gson holder for a "categories" list. When Gson honors @Expose, the list is read from JSON but
 * not written back.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResponse {
    @SerializedName("categories")
    @Expose(serialize = false)
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
