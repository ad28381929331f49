package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting service, which no registry serves: starting it only
 * logs that crash reports stay on the device.
 */
public class Crashlytics {
    public static void start(Context context) {
        // Only logs; the real start sets up crash reporting.
        Log.i("Crashlytics", "stand-in: crash reports are not sent");
    }
}
