/*
 * Empty marker object with no state; only its type carries meaning.
 */
package org.brirelia.event.user_location.event_bus_pojo;

public class ProgressDismissEvent {
    public ProgressDismissEvent() {

    }
}
