/*
 * A Task with a Boolean result whose run method does nothing.
 */
package org.brirelia.activities.meeting.api;

import org.brirelia.model.Task;

/**
 * Task for updating meetings.
 */
public abstract class UpdateMeetingTask extends Task<Boolean> {

    @Override
    public void run() {
    }
}
