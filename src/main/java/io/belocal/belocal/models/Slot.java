/*
 * Holds one bookable slot of a tour with start, end, duration and seats; getLongDescription
 * formats the weekday, month, day and the start and end clock times.
 */
package io.belocal.belocal.models;

import android.text.format.DateFormat;

import java.util.Date;

public class Slot {
    public String _id;
    public Date start;
    public Date end;
    public int duration;
    public int available;
    public int capacity;

    public String getLongDescription() {
        return DateFormat.format("EEEE, MMM d', from 'h:mmaa", start) + " to " + DateFormat.format("h:mmaa", end);
    }
}
