/*
 * Reply of addFavourite: the id of the favourite record just created.
 */
package io.belocal.belocal.api;

public class ResponseFavourite {
    public Favourite favourite;

    public static class Favourite {
        public String _id;
    }
}
