/*
 * Loads the users of one event through BaseApplication.poster and passes the list to the
 * subclass's onResult.
 */
package org.brirelia.activities.people;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;
import org.brirelia.people.User;

abstract public class LoadPeopleTask extends Task<List<User>> {

    private int eventId;

    @Override
    public void run() {
        List<User> result = BaseApplication.poster.getAllUsers(eventId);
        onResult(result);
    }

    /**
     * Set this before run, which otherwise queries with id 0.
     */
    public void sendEventId(int eventId) {
        this.eventId = eventId;
    }
}
