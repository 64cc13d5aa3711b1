/*
 * Holds the map Marker currently shown for each user id in a synchronized lazy singleton. Callers
 * look up the previous marker to remove it before adding one, then store the new marker here.
 */
package org.brirelia.event.user_location.holder;

import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.ConcurrentHashMap;

public class UserMarkerHolder {

    private static UserMarkerHolder sUserMarkerHolder;

    private ConcurrentHashMap<String, Marker> map = new ConcurrentHashMap<>();

    public static synchronized UserMarkerHolder getInstance() {
        if (sUserMarkerHolder == null) {
            sUserMarkerHolder = new UserMarkerHolder();
        }
        return sUserMarkerHolder;
    }

    public Marker getUserMarker(String userId) {
        return map.get(userId);
    }

    /**
     * Either branch ends with userId mapped to this marker; the previous marker is dropped from
     * the map but not removed from the map view.
     */
    public void setUserMarker(String userId, Marker marker) {
        createMapIfNotExist();
        if (map.containsKey(userId)) {
            map.replace(userId, marker);
        } else {
            map.put(userId, marker);
        }
    }

    private void createMapIfNotExist() {
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
    }
}
