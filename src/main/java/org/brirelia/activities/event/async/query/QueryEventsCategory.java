/*
 * Holds the checked categories for an events query in a form a Bundle can carry.
 */
package org.brirelia.activities.event.async.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.api.Category;

/**
 * Category part of an events query: the categories the user has checked. It travels in a Bundle
 * to EventsCategoryLoader, which fills it from the database.
 */
public class QueryEventsCategory implements Serializable {

    private static final long serialVersionUID = 2714934083316422561L;

    /**
     * Declared as ArrayList rather than List so the field's type is itself Serializable; it starts
     * empty, and setCategoryList never makes it null.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();

    /**
     * Copies the list, so later changes to the caller's list do not change the query.
     */
    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList == null ? new ArrayList<Category>() : new ArrayList<>(categoryList);
    }
}
