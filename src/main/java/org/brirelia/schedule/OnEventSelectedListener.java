/*
 * Callback interface that hands a chosen schedule event to a listener.
 */
package org.brirelia.schedule;

import org.brirelia.schedule.api.ScheduleEvent;

public interface OnEventSelectedListener {
    void onEventSelected(ScheduleEvent scheduleEvent);
}
