/*
 * Holds app-wide mutable state in static fields: the current tour, booking request and category,
 * the shared favourites list that Tour.favourite and Tour.unfavourite update, and the current tour
 * and search requests.
 */
package io.belocal.belocal.helpers;

import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.models.Booking;
import io.belocal.belocal.models.Category;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.models.Tours;

public class Globals {
    public static Tour CurrentTour = new Tour();
    public static Booking CurrentBookingRequest = new Booking();
    public static Category CurrentCategory = new Category();
    public static Tours Favourites = Tours.FavouriteTours();
    public static RequestTours CurrentToursRequest = new RequestTours();
    public static RequestTours CurrentSearchToursRequest = new RequestTours();
}
