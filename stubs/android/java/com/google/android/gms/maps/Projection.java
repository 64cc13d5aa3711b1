/*
 * Stand-in for Google Play services' maps Projection: converts between map points and view
 * pixels for the stand-in GoogleMap. Plain Java/Android code, no Google code.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the camera and view size, using the Web Mercator projection: at zoom z the whole
 * world is 256 * 2^z dp wide, and the camera target sits at the centre of the view. World
 * coordinates below run from 0 to 1 on both axes (x east, y south).
 */
public final class Projection {

    /** Web Mercator cannot show the poles; latitudes are cut at this value. */
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** The view pixel at which the point is drawn (it may lie outside the view). */
    public Point toScreenLocation(LatLng location) {
        // The camera's bearing and tilt are ignored here and in getVisibleRegion, unlike the real
        // projection, which rotates and tilts the mapping with the camera.
        double scale = worldSize(camera.zoom, density);
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // Take the shorter way round the world, so points just across the 180th meridian stay near.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + dy * scale));
    }

    /** The corners of the view on the map; all of them are the camera target while the view has no size. */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        double scale = worldSize(camera.zoom, density);
        double centreX = worldX(camera.target.longitude);
        double west = longitudeOf(centreX - width / 2.0 / scale);
        double east = longitudeOf(centreX + width / 2.0 / scale);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(nearLeft.latitude, Math.max(-180.0, west)),
                new LatLng(farLeft.latitude, Math.min(180.0, east)));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /**
     * The real class offers this publicly as fromScreenLocation, taking a Point; here it is
     * package-private and takes doubles.
     */
    LatLng fromScreen(double x, double y) {
        double scale = worldSize(camera.zoom, density);
        double wx = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
        wy = Math.max(0.0, Math.min(1.0, wy));
        return new LatLng(latitudeOf(wy), longitudeOf(wx));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    /** Longitude of a world x; values outside [0, 1) give longitudes outside [-180, 180). */
    static double longitudeOf(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitudeOf(double worldY) {
        double n = Math.PI * (1.0 - 2.0 * worldY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
