package com.google.android.gms.common;

/**
 * Stand-in for Play services (which need the Play services app): the result of connecting.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
