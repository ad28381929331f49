/*
 * Reply of getTours: one page of tours, which fetchTours adds to its request.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Tour;

import java.util.ArrayList;

public class ResponseTours {
    public ArrayList<Tour> tours;
}
