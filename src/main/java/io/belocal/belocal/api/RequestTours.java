/*
 * Holds one tour search's inputs together with the tours it has loaded. Core.fetchTours reads the
 * inputs and fills tours, using fetchMore to decide between replacing the list and appending to
 * it. hasFilters and getCurrentFiltersDescription turn the limit fields into a yes/no test and a
 * readable summary for the user.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Category;
import io.belocal.belocal.models.Config;
import io.belocal.belocal.models.Tours;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * What a tours list asks the API for, and the tours it holds. max_price and max_days are -1 until
 * set and 0 for no limit.
 */
public class RequestTours {
    public Tours tours = new Tours();
    public String query;
    public Category category;
    public double latitude;
    public double longitude;
    /**
     * fetchTours sets this to true after each page. Setting it back to false makes the next fetch
     * start again at offset 0.
     */
    public boolean fetchMore = false;
    public boolean supportsFetchMore = true;
    public boolean hasChanged = false;
    public int max_price = -1;
    public int max_days = -1;
    public GregorianCalendar start_date;
    public GregorianCalendar end_date;

    /**
     * Both -1 and 0 count as unset here, because only a positive limit filters anything.
     */
    public boolean hasFilters() {
        return max_price > 0 || max_days > 0 || start_date != null || end_date != null;
    }

    /** For example "Up to $500, up to 5 days, from Dec 20 until Dec 24". */
    public String getCurrentFiltersDescription() {
        ArrayList<String> parts = new ArrayList<>();
        if (max_price > 0) {
            parts.add("Up to " + Config.getCurrentCurrencySymbol() + max_price);
        }
        if (max_days > 0) {
            parts.add("up to " + max_days + " days");
        }
        // MMM d takes the month name from the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM d");
        if (start_date != null || end_date != null) {
            // Example: a start date alone gives "from Dec 20", an end date alone gives "until Dec
            // 24", and both together are joined by a single space.
            parts.add((start_date != null ? "from " + format.format(start_date.getTime()) : "")
                    + (start_date != null && end_date != null ? " " : "")
                    + (end_date != null ? "until " + format.format(end_date.getTime()) : ""));
        }
        // With no filters set, the result is an empty string.
        return android.text.TextUtils.join(", ", parts);
    }
}
