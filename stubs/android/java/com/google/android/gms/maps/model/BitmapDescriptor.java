/*
 * Stand-in for Google Play services' maps model BitmapDescriptor: the image a marker is drawn
 * with. Plain Android code, no Google code.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Either a drawable resource id or a ready bitmap. Made by BitmapDescriptorFactory; the stand-in
 * map view turns it into pixels with loadBitmap when it draws the marker.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * The stand-in's own hook for its map view: the bitmap given to fromBitmap, or the resource
     * decoded with the given context. Null when the resource cannot be decoded as a bitmap (for
     * example a vector or shape drawable); the map view then draws its default pin.
     */
    public Bitmap loadBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        if (resourceId == 0 || context == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeResource(context.getResources(), resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
