/*
 * Reads and writes single boolean and float values in the app's default SharedPreferences, and
 * names the keys used for the welcome and walkthrough flags and the user's latitude and longitude.
 */
package io.belocal.belocal.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    public static void SaveBoolean(Context ctx, String key, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        // apply() writes to disk in the background, but GetBoolean sees the new value at once.
        prefsEditor.apply();
    }

    public static Boolean GetBoolean(Context ctx, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A key that was never saved reads as false, so an unset welcome flag counts as not seen.
        return prefs.getBoolean(key, false);
    }

    public static void SaveFloat(Context ctx, String key, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putFloat(key, value);
        prefsEditor.apply();
    }

    public static float GetFloat(Context ctx, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing key reads as 0, the same as a stored coordinate of 0.
        return prefs.getFloat(key, 0);
    }

    public static String WELCOME_SEEN = "welcome_seen";
    public static String WALKTHROUGH_SEEN = "walkthrough_seen";
    public static String USER_LATITUDE = "user_latitude";
    public static String USER_LONGITUDE = "user_longitude";
}
