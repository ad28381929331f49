package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services' maps: builds camera moves.
 */
public class CameraUpdateFactory {
    /**
     * Works without maps initialization; Play services throws then.
     */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
