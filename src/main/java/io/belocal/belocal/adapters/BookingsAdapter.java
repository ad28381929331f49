/*
 * Binds a list of Booking objects to rows of an Android list or grid. Each row shows the booking's
 * tour name, status, slot description, a relative update time from Dates.getTimeAgo, and the tour
 * owner's picture loaded through Picasso. Rows are recycled through convertView, so every field is
 * rewritten on each call. Otherwise values from an earlier booking would stay on screen.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.belocal.belocal.R;
import io.belocal.belocal.helpers.Dates;
import io.belocal.belocal.models.Booking;

import java.util.ArrayList;

public class BookingsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Booking> bookings;

    /**
     * Keeps the caller's list by reference. Later changes to that list show up only after the
     * adapter is told its data changed.
     */
    public BookingsAdapter(Context c, ArrayList<Booking> bookings) {
        mContext = c;
        this.bookings = bookings;
    }

    public int getCount() {
        return bookings.size();
    }

    public Booking getItem(int position) {
        return bookings.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell bookings apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve the booking to display
        final Booking booking = getItem(position);

        // Instantiate the view for this booking
        View item;
        // A null convertView means there is no recycled row, so the layout is inflated against
        // parent without being attached. Otherwise the old row is reused and each field is
        // overwritten below.
        if (convertView == null) {
            item = LayoutInflater.from(mContext).inflate(R.layout.grid_booking, parent, false);
        } else {
            item = convertView;
        }

        // Title
        TextView bookingTitle = (TextView) item.findViewById(R.id.bookingTitle);
        bookingTitle.setText(booking.tour.name);

        // Status
        TextView bookingStatus = (TextView) item.findViewById(R.id.bookingStatus);
        bookingStatus.setText(booking.status);

        // Slot
        TextView bookingSlotDate = (TextView) item.findViewById(R.id.bookingSlotDate);
        bookingSlotDate.setText(booking.slot.getLongDescription());

        // Update date
        TextView bookingUpdateDate = (TextView) item.findViewById(R.id.bookingUpdateDate);
        // Puts "Updated " in front of the relative text that Dates.getTimeAgo builds from
        // updated_at.
        bookingUpdateDate.setText("Updated " + Dates.getTimeAgo(booking.updated_at));

        // Tour Owner Pic
        ImageView tourOwnerPic = (ImageView) item.findViewById(R.id.tourOwnerPic);
        // The owner picture loads only when a path is set; without one a recycled row is cleared.
        // Both callbacks are empty, so a failed load leaves the view as it was.
        if (booking.tour.owner.user_pic != null) {
            Picasso.with(mContext).load(booking.tour.owner.user_pic)
                    .into(tourOwnerPic, new Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() {}
                    });
        } else {
            // Cancels any Picasso load still pending for this recycled ImageView. Without this, a
            // picture from an earlier booking could arrive after the view has been cleared.
            Picasso.with(mContext).cancelRequest(tourOwnerPic);
            tourOwnerPic.setImageDrawable(null);
        }

        return item;
    }
}
