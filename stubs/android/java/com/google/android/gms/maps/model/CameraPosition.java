/*
 * Stand-in for Google Play services' maps model CameraPosition: where the map camera looks.
 * Plain Java, no Google code.
 */
package com.google.android.gms.maps.model;

/**
 * An immutable camera: the point at the centre of the map and the zoom level (0 shows the whole
 * world in one 256 dp tile, each step doubles the scale). The stand-in map is always seen from
 * straight above with north up, so there is no tilt or bearing.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * The real CameraPosition constructor also takes tilt and bearing; this one takes only target
     * and zoom.
     */
    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * target.hashCode() + Float.floatToIntBits(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    /** Builds a camera; the target is required, the zoom defaults to 0. */
    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
