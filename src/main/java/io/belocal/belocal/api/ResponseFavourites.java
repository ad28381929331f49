/*
 * Reply of getFavourites: the user's favourite tours.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Tour;

import java.util.ArrayList;

public class ResponseFavourites {
    public ArrayList<Tour> favourites;
}
