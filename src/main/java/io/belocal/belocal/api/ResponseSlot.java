/*
 * Reply of createBooking: the slot the booking was made on.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Slot;

public class ResponseSlot {
    public Slot slot;
}
