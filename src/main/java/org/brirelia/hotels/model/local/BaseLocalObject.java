/*
 * Base for fixed lookup values that register themselves: each constructor appends the new object
 * to the collection passed in, so creating the object is the registration step.
 */
package org.brirelia.hotels.model.local;

public class BaseLocalObject {

    private String title;

    protected <T extends BaseLocalObject, C extends BaseLocalObjectsCollection<T>> BaseLocalObject(C collection, String title) {
        this.title = title;
        collection.add((T) this);
    }

    /**
     * Leaves the title null, so toString returns null unless a subclass overrides it.
     */
    protected <T extends BaseLocalObject, C extends BaseLocalObjectsCollection<T>> BaseLocalObject(C collection) {
        collection.add((T) this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
