/*
 * Marker object with no fields; its type alone carries the signal.
 */
package org.brirelia.event.user_location.event_bus_pojo;

public class ErrorEnableLocationEvent {
    public ErrorEnableLocationEvent() {

    }
}
