/*
 * Binds the tours held by a RequestTours to grid rows and asks Core for more tours as the user
 * nears the end of the list. A row shows the name, tagline, first image as cover, owner name and
 * picture, location, price, up to two tags and a favourite icon. Images load through Picasso, and
 * every field is rewritten or reset on each bind because rows are recycled. The tour list lives in
 * the request object, so a fetch that appends to it followed by notifyDataSetChanged grows the
 * grid. isFetching keeps at most one such fetch running from this adapter.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.belocal.belocal.R;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.helpers.ScaleToFitWidthHeightTransform;
import io.belocal.belocal.helpers.UIFavourites;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.ui.SansTextView;

public class ToursAdapter extends BaseAdapter {
    private Context mContext;
    private RequestTours request;
    /**
     * Set before a fetch starts and cleared in its completion callback, so repeated binds near the
     * end don't start overlapping fetches.
     */
    private Boolean isFetching = false;

    public ToursAdapter(Context c, RequestTours request) {
        mContext = c;
        this.request = request;
    }

    public int getCount() {
        return request.tours.size();
    }

    public Tour getItem(int position) {
        return request.tours.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetch more once the user has scrolled past 80% of the loaded tours
        final ToursAdapter adapter = this;
        // Integer arithmetic: with 20 tours, position 15 gives 150/20 = 7 and does not fetch,
        // while position 16 gives 160/20 = 8 and does. So fetching starts once the bound position
        // reaches 80% of the loaded count.
        if (request.supportsFetchMore && !isFetching && (position * 10 / request.tours.size()) > 7) {
            isFetching = true;
            Core.Current().fetchTours(request, new Core.OnFetchListener() {
                @Override
                public void onComplete(Boolean success, int addedToursCount) {
                    // The grid is refreshed only when the fetch succeeded and added at least one
                    // tour. A failed or empty fetch leaves the rows untouched.
                    if (success && addedToursCount > 0) {
                        adapter.notifyDataSetChanged();
                    }
                    // The flag is cleared whatever the outcome, so a later bind near the end can
                    // try again.
                    isFetching = false;
                }
            });
        }

        // Retrieve the tour to display
        final Tour tour = getItem(position);

        // Init
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Instantiate the view for this tour
        View item;
        if (convertView == null) {
            item = inflater.inflate(R.layout.grid_tour, parent, false);
        } else {
            item = convertView;
        }

        // Name
        TextView tourName = (TextView) item.findViewById(R.id.tourName);
        tourName.setText(tour.name);

        // Tagline
        TextView tourTagline = (TextView) item.findViewById(R.id.tourTagline);
        // A null tagline becomes an empty string so a recycled row does not keep the previous
        // tour's tagline.
        tourTagline.setText(tour.tagline != null ? tour.tagline : "");

        // Cover image
        ImageView tourCoverImage = (ImageView) item.findViewById(R.id.tourCoverImage);
        // Only the first image is used as the cover, and only when the tour has at least one;
        // otherwise a recycled row is cleared.
        if (tour.images.size() > 0) {
            String coverImagePath = tour.images.get(0).path;

            // Width hint to determine peak size
            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The screen width in pixels goes to ScaleToFitWidthHeightTransform with false. Both
            // callbacks are empty, so a failed load leaves the view as it was.
            Picasso.with(mContext).load(coverImagePath)
                    .transform(new ScaleToFitWidthHeightTransform(size.x, false))
                    .into(tourCoverImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            Picasso.with(mContext).cancelRequest(tourCoverImage);
            tourCoverImage.setImageDrawable(null);
        }

        // Owner name
        TextView tourOwnerName = (TextView) item.findViewById(R.id.tourOwnerName);
        // Reads owner.full_name directly, so every tour bound here must have an owner.
        tourOwnerName.setText("by " + tour.owner.full_name);

        // Location
        TextView tourLocation = (TextView) item.findViewById(R.id.tourLocation);
        // With no location the view is hidden. It is shown again when a recycled row later gets a
        // tour that has one.
        if (tour.location != null) {
            tourLocation.setText(tour.location.name);
            tourLocation.setVisibility(View.VISIBLE);
        } else {
            tourLocation.setVisibility(View.GONE);
        }

        // Price
        TextView tourPrice = (TextView) item.findViewById(R.id.tourPrice);
        tourPrice.setText(tour.getPrice(mContext));

        // Tour Owner Pic
        final ImageView tourOwnerPic = (ImageView) item.findViewById(R.id.tourOwnerPic);
        if (tour.owner.user_pic != null) {
            // Visibility is restored first because a recycled row may have been hidden by an
            // earlier failed load or missing picture.
            tourOwnerPic.setVisibility(View.VISIBLE);
            Transformation rounded = new RoundedTransformationBuilder().oval(true).build();
            // fit() sizes the picture to the view's bounds, and the oval transformation then crops
            // it into a circle.
            Picasso.with(mContext).load(tour.owner.user_pic).fit().transform(rounded).into(tourOwnerPic, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    tourOwnerPic.setVisibility(View.GONE);
                }
            });
        } else {
            tourOwnerPic.setVisibility(View.GONE);
        }

        // Tags
        final LinearLayout tagsContainer = (LinearLayout) item.findViewById(R.id.tagsContainer);
        // Tag views are reused from the container rather than recreated. Children are added only
        // when the container has fewer than needed, and are hidden rather than removed when there
        // are too many.
        int tagsViewCount = tagsContainer.getChildCount();
        int tagsCount = tour.tags.size();
        // No more than two tags are shown, whatever the tour holds.
        if (tagsCount > 2) tagsCount = 2;
        for (int i = 0; i < tagsCount; i++) {
            SansTextView tag;
            // For example, a fresh row with no tag views and a tour with four tags inflates two
            // views and adds them, leaving tagsViewCount at 2.
            if (i >= tagsViewCount) {
                tag = (SansTextView) inflater.inflate(R.layout.tour_tag, tagsContainer, false);
                tagsContainer.addView(tag);
                tagsViewCount++;
            } else {
                tag = (SansTextView) tagsContainer.getChildAt(i);
            }
            tag.setText(tour.tags.get(i).toUpperCase());
        }
        // For example, a recycled row with two tag views and a tour with one tag shows child 0 and
        // hides child 1.
        for (int i = 0; i < tagsViewCount; i++) {
            tagsContainer.getChildAt(i).setVisibility(tagsCount > i ? View.VISIBLE : View.GONE);
        }

        // Favourite icon
        final ImageView tourFavouriteIcon = (ImageView) item.findViewById(R.id.tourFavouriteIcon);
        // The adapter is handed over only when the loaded tours are favourites. For any other list
        // the helper gets null.
        UIFavourites.setFavouriteIconActions(mContext, tourFavouriteIcon, tour, !request.tours.areFavourites() ? null : adapter);

        return item;
    }
}
