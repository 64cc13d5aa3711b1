/*
 * Caches the EventProxy registered in Model under "event.proxy", looking it up on first use;
 * setEventProxy replaces the cached value, and setting null forces a fresh lookup next time.
 */
package org.brirelia.utils;

import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

public class EventProxyUtil {

    private static EventProxy sEventProxy;

    public static EventProxy getEventProxy() {
        if (sEventProxy == null) {
            sEventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        }
        return sEventProxy;
    }

    public static void setEventProxy(EventProxy eventProxy) {
        sEventProxy = eventProxy;
    }
}
