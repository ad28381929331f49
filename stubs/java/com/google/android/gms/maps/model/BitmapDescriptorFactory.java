package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps: marker images from resources.
 */
public class BitmapDescriptorFactory {
    /**
     * Works without maps initialization; Play services throws then.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
