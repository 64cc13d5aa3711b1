/*
 * A callback with one method, updateList, which takes no arguments.
 */
package org.brirelia.activities.meeting;

public interface UpdateListListener {

    void updateList();

}
