package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps: a marker image, kept as its resource id.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
