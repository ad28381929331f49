/*
 * Holds one booking as the API sends it: the tour and slot booked, party size, status, timestamps,
 * the host's reply and the requesting user.
 */
package io.belocal.belocal.models;

public class Booking {
    public String _id;
    public Tour tour;
    public Slot slot;
    public int people;
    public int created_at;
    public int updated_at;
    public String status;
    public Reply reply;
    public PublicUser user;

    public class Reply {
        public String message;
        public int at;
    }
}
