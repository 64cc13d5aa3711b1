/*
 * Keeps registered objects in an ArrayList in insertion order; getAllObjects and toObjects both
 * return that same live list, not a copy.
 */
package org.brirelia.hotels.model.local;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseLocalObjectsCollection<T extends BaseLocalObject> {
	
	private final Collection<T> OBJECTS_LIST = new ArrayList<T>();

	void add(T obj) {
		this.OBJECTS_LIST.add(obj);
	}

	public Collection<T> getAllObjects() {
		return OBJECTS_LIST;
	}

    @SuppressWarnings("unchecked")
    public List<BaseLocalObject> toObjects()  {
        return (List<BaseLocalObject>) OBJECTS_LIST;
    }
}
