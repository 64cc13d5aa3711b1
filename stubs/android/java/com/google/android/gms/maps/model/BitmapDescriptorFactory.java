/*
 * Stand-in for Google Play services' maps model BitmapDescriptorFactory: makes marker images.
 * Plain Android code, no Google code.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An image from a drawable resource of the app; it is decoded when the marker is drawn. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /**
     * An image from a bitmap the app made. A null bitmap (for example from a failed decode) gives a
     * descriptor that draws as the default pin.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
