/*
 * Stand-in for Google Play services' maps model Marker: a pin kept in the stand-in GoogleMap's
 * memory. Plain Java, no Google code.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on one map. Made only by GoogleMap.addMarker; two Marker objects are equal when they
 * stand for the same marker (same id). After remove() the marker is gone from its map and its
 * info-window calls do nothing.
 */
public final class Marker {

    /**
     * The stand-in's link from a marker back to the map that holds it (GoogleMap implements it
     * privately). Not for app code.
     */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Owner owner;
    /**
     * Position, title and icon are fixed when the marker is made; the real Marker also has
     * setPosition, setTitle and setIcon, which this stub lacks.
     */
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean removed;

    /** Called by the stand-in GoogleMap only. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    /** A map-unique id such as "m0", stable for the marker's life. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Takes the marker off its map; a second call does nothing. */
    public void remove() {
        if (!removed) {
            removed = true;
            owner.removeMarker(this);
        }
    }

    /** Opens this marker's info window, closing any other one on the map. */
    public void showInfoWindow() {
        if (!removed) {
            owner.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (!removed) {
            owner.hideInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return !removed && owner.isInfoWindowShown(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Marker && id.equals(((Marker) o).id) && owner == ((Marker) o).owner;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? ", \"" + title + "\"" : "") + "}";
    }
}
