/*
 * Body of addFavourite: the id of the tour to add, sent as tour_id.
 */
package io.belocal.belocal.api;

public class RequestFavourite {
    public String tour_id;

    public RequestFavourite(String tourId) {
        this.tour_id = tourId;
    }
}
