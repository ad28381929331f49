package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services: the stand-ins are always there, so they are always available.
 */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; the real check inspects the device.
        return ConnectionResult.SUCCESS;
    }
}
