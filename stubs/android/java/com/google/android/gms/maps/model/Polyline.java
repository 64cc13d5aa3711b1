/*
 * Stand-in for Google Play services' maps model Polyline: a line kept in the stand-in GoogleMap's
 * memory. Plain Java, no Google code.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A line on one map, made only by GoogleMap.addPolyline. */
public final class Polyline {

    /** The stand-in's link back to the map that holds the line. Not for app code. */
    public interface Owner {
        void removePolyline(Polyline polyline);
    }

    private final String id;
    private final Owner owner;
    /**
     * Points, width, colour and geodesic flag are fixed at creation. The real Polyline can change
     * them later with setPoints, setWidth, setColor and setGeodesic, and it also has isGeodesic;
     * this stub has no geodesic getter.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private boolean removed;

    /** Called by the stand-in GoogleMap only; the points are copied. */
    public Polyline(String id, PolylineOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
        this.geodesic = options.isGeodesic();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.removePolyline(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && id.equals(((Polyline) o).id) && owner == ((Polyline) o).owner;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
