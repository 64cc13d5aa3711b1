/*
 * Stand-in for Google Play services' maps CameraUpdate: a camera move, applied by the stand-in
 * GoogleMap. Plain Java, no Google code.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Made by CameraUpdateFactory; turns the current camera into the next one. */
public final class CameraUpdate {

    interface Transform {
        /**
         * @param width  view width in pixels (0 before layout)
         * @param height view height in pixels (0 before layout)
         */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Transform transform;

    CameraUpdate(Transform transform) {
        this.transform = transform;
    }
}
