/*
 * Reply of getUserBookings: one page of the user's bookings.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Booking;

import java.util.ArrayList;

public class ResponseBookings {
    public ArrayList<Booking> bookings;
}
