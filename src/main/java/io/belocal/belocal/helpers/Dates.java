/*
 * Turns a timestamp into a short English phrase saying how long ago it was, such as "5 minutes
 * ago" or "yesterday", measured against the device clock.
 */
package io.belocal.belocal.helpers;

public class Dates {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        String timePassed = null;

        // If time is in seconds then convert it to milliseconds
        if (time < 1000000000000L) {
            // The cutoff is 10^12 milliseconds, so a seconds value such as 1400000000 becomes
            // 1400000000000.
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null instead of a phrase, so callers must handle
        // null.
        if (time > now || time <= 0) {
            return timePassed;
        }

        // TODO: localize
        final long diff = now - time;
        // Buckets the elapsed milliseconds using integer division: 3 hours 40 minutes gives "3
        // hours ago", 30 hours gives "yesterday", and 50 hours gives "2 days ago".
        if (diff < MINUTE_MILLIS) {
            timePassed = "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timePassed = "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            timePassed = diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timePassed = "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            timePassed = diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            timePassed = "yesterday";
        } else {
            timePassed = diff / DAY_MILLIS + " days ago";
        }

        return timePassed;
    }
}
