/*
 * Stand-in for Google Play services' maps GoogleMapOptions.
 */
package com.google.android.gms.maps;

/**
 * Options for a map view built from code. The app sets none, and the stand-in map has nothing to
 * configure, so a view built with options behaves like one built without.
 */
public final class GoogleMapOptions {
}
