/*
 * Stand-in for Google Play services' maps CameraUpdateFactory: builds camera moves for the
 * stand-in GoogleMap. Plain Java, no Google code.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only five factories; the real class also has zoomIn, zoomOut, zoomBy, scrollBy and a
 * newLatLngBounds that takes width and height.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Transform() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        });
    }

    /** Centres on the point and keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Transform() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Transform() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /** Keeps the centre and sets the zoom. */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Transform() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom);
            }
        });
    }

    /**
     * Centres the rectangle and picks the largest zoom at which it fits inside the view less
     * {@code padding} pixels on every side. The view size is read when the update is applied; a
     * map view that has not been laid out yet (width or height 0) makes moveCamera/animateCamera
     * throw IllegalStateException, as the callers expect.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Transform() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view has not been "
                            + "laid out yet, so the bounds cannot be fitted into it.");
                }
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double spanX = east - west;
                double spanY = south - north;
                double availableWidth = Math.max(1, width - 2 * padding);
                double availableHeight = Math.max(1, height - 2 * padding);

                // scale = 256 * density * 2^zoom pixels per world; the span must fit on both axes.
                double maxScale = Double.POSITIVE_INFINITY;
                if (spanX > 0) {
                    maxScale = Math.min(maxScale, availableWidth / spanX);
                }
                if (spanY > 0) {
                    maxScale = Math.min(maxScale, availableHeight / spanY);
                }
                float zoom = Double.isInfinite(maxScale) ? GoogleMap.MAX_ZOOM
                        : (float) (Math.log(maxScale / (256.0 * density)) / Math.log(2.0));

                LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2.0),
                        Projection.longitudeOf((west + east) / 2.0));
                return new CameraPosition(centre, zoom);
            }
        });
    }
}
