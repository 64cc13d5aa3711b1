/*
 * Carries a tapped row's position; AirPlaneResultFragment checks it against its adapter's range
 * before use.
 */
package org.brirelia.transport.events;

/**
 * EventBus event posted when a result row is tapped; carries the row's position.
 */
public class ItemClickEvent {

    private int position;

    public ItemClickEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
