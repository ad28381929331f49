/*
 * Reply of getTourSlots: the tour's slots, up to the requested limit.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Slot;

import java.util.ArrayList;

public class ResponseSlots {
    public ArrayList<Slot> slots;
}
