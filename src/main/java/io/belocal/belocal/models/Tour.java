/*
 * Holds a tour as returned by the API and derives display text from it: duration, price and
 * permalink. Favourite state lives in favourite_id. favourite and unfavourite call the API, update
 * that id and the shared Globals.Favourites list, then pass the tour to the caller's callback.
 * Nested types model images, location, itinerary entries and the contact actions a tour offers.
 */
package io.belocal.belocal.models;

import android.content.Context;

import io.belocal.belocal.R;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestFavourite;
import io.belocal.belocal.api.ResponseFavourite;
import io.belocal.belocal.api.ResponseNull;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Strings;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Tour {
    public String _id;
    public String name;
    public String description;
    public String tagline;
    public int price;
    public Boolean price_per_person;
    public String currency_symbol;
    public int duration;
    public ArrayList<Image> images;
    public ArrayList<String> tags;
    public ArrayList<Slot> slots = new ArrayList<>();
    public Location location;
    public ArrayList<String> included;
    public PublicUser owner;
    public Boolean can_be_booked = true;
    public Boolean is_trip;
    public ArrayList<Itinerary> itinerary;
    public int created_at;
    public Actions actions;
    public String favourite_id;


    /**
     * duration is in minutes: 0 gives the not-specified string, 45 gives "45m", 90 gives "1h 30m",
     * 120 gives "2h" and 1440 gives "1 day".
     */
    public String getDuration(Context ctx) {
        if (this.duration == 0) {
            return ctx.getString(R.string.duration_not_specified);
        }

        // This is integer division, so partial days are dropped before Math.round runs: 3000
        // minutes gives 2.
        if (this.duration > 60 * 24) {
            return Math.round(this.duration / (60 * 24)) + " " + ctx.getString(R.string.days);
        }

        // Exactly 1440 minutes uses the singular day string.
        if (this.duration == 60 * 24) {
            return "1 " + ctx.getString(R.string.day);
        }

        String value = "";

        if (this.duration >= 60) {
            value += Math.round(this.duration / 60) + "h ";
        }

        // Minutes are added only when non-zero, and trim removes the space left after the hours
        // when there are none.
        if (this.duration % 60 > 0) {
            value += Math.round(this.duration % 60) + "m";
        }

        return value.trim();
    }

    public String getPrice(Context ctx) {
        // A zero price shows the free string only if the tour can be booked, and an empty string
        // otherwise. Other prices are the currency symbol followed by the whole number, e.g.
        // "$25".
        return this.price == 0 ? (can_be_booked ? ctx.getString(R.string.free) : "") : currency_symbol + this.price;
    }

    /**
     * A tour counts as favourited exactly when the server has given it a favourite record id.
     */
    public Boolean isFavourited() {
        return this.favourite_id != null;
    }

    public void favourite(final Callback cb) {
        final Tour tour = this;
        Core.Current().getApiClient().addFavourite(new RequestFavourite(_id), new Callback<ResponseFavourite>() {
            @Override
            public void success(ResponseFavourite responseFavourite, Response response) {
                // The new record id is stored and the tour put at the head of Globals.Favourites
                // before cb runs, so isFavourited is already true in the callback.
                tour.favourite_id = responseFavourite.favourite._id;
                Globals.Favourites.add(0, tour);

                cb.success(tour, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // TODO: handle error gracefully
                cb.failure(retrofitError);
            }
        });
    }

    /**
     * Sends the stored favourite_id, so it needs an earlier favourite call or a favourite_id from
     * the API.
     */
    public void unfavourite(final Callback cb) {
        final Tour tour = this;
        Core.Current().getApiClient().removeFavourite(favourite_id, new Callback<ResponseNull>() {
            @Override
            public void success(ResponseNull responseNull, Response response) {
                tour.favourite_id = null;
                // ArrayList.remove(Object) matches by equals, which Tour does not override, so
                // only this same instance is removed from the favourites.
                Globals.Favourites.remove(tour);

                cb.success(tour, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // TODO: handle error gracefully
                cb.failure(retrofitError);
            }
        });
    }

    public String getPermalink() {
        // Joins the base URL, "/tours/", the id, the name slug and, if there are tags, a slug of
        // the first tag with slashes turned into hyphens. For example, id abc, name "Old Town" and
        // tag "Food/Drink" give .../tours/abc-old-town-food-drink/. tags must not be null.
        return Core.getApiUrl() + "/tours/" + this._id + "-" + Strings.toURIComponent(this.name) +
                (this.tags.size() > 0 ? "-" + Strings.toURIComponent(this.tags.get(0).replaceAll("[/ ]", "-")) : "") + "/";
    }

    public class Image {
        public int width;
        public int height;
        public String path;
    }

    public class Location {
        public String name;
        public String address;
        public ArrayList<Double> coordinates;
    }

    public class Itinerary {
        public String title;
        public String description;
        public String day;
    }

    public class Actions {
        public String title;
        public ArrayList<Action> list;

        public CharSequence[] getActionLabels() {
            // Builds one label per action, in list order.
            CharSequence[] labels = new CharSequence[this.list.size()];

            for (int i = 0; i <list.size(); i++) {
                labels[i] = this.list.get(i).label;
            }

            return labels;
        }

        public class Action {
            public String label;
            public String href;
            public ArrayList<PhoneActionRefs> hrefs;
            public String action;

            public String getHref() {
                // Prefers the direct href, then the first phone number in hrefs, and returns null
                // when there is neither.
                return this.href != null ? this.href : (this.hrefs != null && this.hrefs.size() > 0 ? this.hrefs.get(0).number : null);
            }

            public class PhoneActionRefs {
                public String number;
            }
        }
    }
}
