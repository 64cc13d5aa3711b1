/*
 * Computes a map bounding box around a list of coordinates. setMarkers finds the extreme latitudes
 * and longitudes and passes the box to adjustBoundsForMaxZoomLevel, which widens one too-narrow
 * axis to a fixed minimum span.
 */
package org.brirelia.activities.event.search.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapZoomLevelUtil {
    public static LatLngBounds setMarkers(List<LatLng> arrLatLons) {
        // The extremes start at opposite ends of the double range, so the first point sets all
        // four.
        double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (LatLng latLong : arrLatLons) {
            maxLat = Math.max(latLong.latitude, maxLat);
            minLat = Math.min(latLong.latitude, minLat);

            maxLon = Math.max(latLong.longitude, maxLon);
            minLon = Math.min(latLong.longitude, minLon);
        }
        LatLngBounds bounds = null;
        // With an empty list, minLat stays at Double.MAX_VALUE and fails this check, so null is
        // returned.
        if (!((maxLat > 90.0d) || (minLat > 90.0d))) {
            LatLngBounds latLonBound = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
            bounds = adjustBoundsForMaxZoomLevel(latLonBound);
        }

        return bounds;
    }

    private static LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        LatLngBounds finalBounds = bounds;

        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLon = Math.abs(sw.longitude - ne.longitude);

        // Latitude is checked first, so at most one axis is widened per call.
        if (deltaLat < 0.101) {
            // Each side moves out by 0.101 minus half the span, so the new span is always 0.202
            // degrees. A single point gains 0.101 on each side; a span of 0.1 gains 0.051.
            sw = new LatLng(sw.latitude - (0.101 - deltaLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (0.101 - deltaLat / 2), ne.longitude);
            finalBounds = new LatLngBounds(sw, ne);
        } else if (deltaLon < 0.101) {
            sw = new LatLng(sw.latitude, sw.longitude - (0.101 - deltaLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (0.101 - deltaLon / 2));
            finalBounds = new LatLngBounds(sw, ne);
        }

        return finalBounds;
    }
}
