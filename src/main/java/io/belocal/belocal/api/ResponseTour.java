/*
 * Reply of getTour and getRandomTour: a single tour.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Tour;

public class ResponseTour {
    public Tour tour;
}
