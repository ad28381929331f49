/*
 * A list of tours that also records whether it is the favourites list; only FavouriteTours sets
 * that flag, and areFavourites reports it.
 */
package io.belocal.belocal.models;

import java.util.ArrayList;

public class Tours extends ArrayList<Tour> {
    private Boolean favourites = false;

    public static Tours FavouriteTours() {
        Tours favouriteTours = new Tours();
        favouriteTours.favourites = true;
        return favouriteTours;
    }

    public Boolean areFavourites() {
        return favourites;
    }
}
