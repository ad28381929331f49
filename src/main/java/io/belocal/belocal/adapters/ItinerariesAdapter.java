/*
 * Binds a tour's itinerary entries to rows of a list. Each row shows an optional day label, title
 * and description, plus a connecting line to the next entry. Every optional field is shown or
 * hidden on each bind, because recycled rows keep the previous entry's visibility. The line's
 * visibility depends on whether the row is the last one, so it reads getCount on each call.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.belocal.belocal.R;
import io.belocal.belocal.models.Tour;

import java.util.ArrayList;

public class ItinerariesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Tour.Itinerary> itineraries;

    public ItinerariesAdapter(Context c, ArrayList<Tour.Itinerary> itineraries) {
        mContext = c;
        this.itineraries = itineraries;
    }

    public int getCount() {
        return itineraries.size();
    }

    public Tour.Itinerary getItem(int position) {
        return itineraries.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve the itinerary at this position
        final Tour.Itinerary itinerary = getItem(position);

        // Init
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Instantiate the view for this itinerary
        View item;
        if (convertView == null) {
            item = inflater.inflate(R.layout.grid_itinerary, parent, false);
        } else {
            item = convertView;
        }

        // Itinerary day, only show if set
        TextView itineraryDay = (TextView) item.findViewById(R.id.itineraryDay);
        // A null day hides the label. An empty string still shows "Day " with nothing after it.
        if (itinerary.day != null) {
            // A hyphen marks a range. For example, "2-3" becomes "Days 2-3", while "4" becomes
            // "Day 4".
            itineraryDay.setText(itinerary.day.indexOf("-") > -1 ? "Days " + itinerary.day : "Day " + itinerary.day);
            itineraryDay.setVisibility(View.VISIBLE);
        } else {
            itineraryDay.setVisibility(View.GONE);
        }

        // Itinerary title, only show if set
        TextView itineraryTitle = (TextView) item.findViewById(R.id.itineraryTitle);
        if (itinerary.title != null) {
            itineraryTitle.setText(itinerary.title);
            itineraryTitle.setVisibility(View.VISIBLE);
        } else {
            itineraryTitle.setVisibility(View.GONE);
        }

        // Itinerary description, only show if set
        TextView itineraryDescription = (TextView) item.findViewById(R.id.itineraryDescription);
        if (itinerary.description != null) {
            itineraryDescription.setText(itinerary.description);
            itineraryDescription.setVisibility(View.VISIBLE);
        } else {
            itineraryDescription.setVisibility(View.GONE);
        }

        // Item line, don't show on the last item
        final View itineraryLine = item.findViewById(R.id.itineraryLine);
        // With three entries, positions 0 and 1 show the line and position 2 hides it. This is
        // recomputed on every bind so a recycled last row gets its line back when reused higher
        // up.
        itineraryLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return item;
    }
}
