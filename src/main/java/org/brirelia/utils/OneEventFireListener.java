/*
 * Callback with one method, called when an event fires.
 */
package org.brirelia.utils;

public interface OneEventFireListener {
    void onEventFire();
}
