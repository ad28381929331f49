/*
 * Lets the user pick a time slot for the tour in Globals.CurrentBookingRequest. The choice is
 * written straight into that shared booking request, and the activity finishes, so the screen that
 * opened it reads the chosen slot from the same object. Swiping down reloads the tour's slots from
 * the API; the slots are not fetched when the screen opens.
 */
package io.belocal.belocal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import io.belocal.belocal.adapters.SlotsAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseSlots;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Booking;
import io.belocal.belocal.models.Tour;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectSlotActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    SlotsAdapter adapter;
    Tour tour;
    /**
     * The shared global booking request, not a copy; assigning its slot is how the choice reaches
     * the calling screen.
     */
    Booking bookingRequest;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_slot);

        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tour = Globals.CurrentBookingRequest.tour;
        bookingRequest = Globals.CurrentBookingRequest;

        // The adapter gets the tour's slot list and the currently chosen slot.
        adapter = new SlotsAdapter(getApplicationContext(), tour.slots, bookingRequest.slot);

        GridView slotsView = (GridView) findViewById(R.id.slots);
        slotsView.setAdapter(adapter);

        slotsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes tour.slots, the same list the adapter was built over, so
                // the tapped cell maps straight to a slot.
                bookingRequest.slot = tour.slots.get(position);
                finish();
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // Asks for the tour's slots, passing 50 as the second argument.
        Core.getApiClient().getTourSlots(tour._id, 50, new Callback<ResponseSlots>() {
            @Override
            public void success(ResponseSlots responseSlots, Response response) {
              // Refills the list in place rather than replacing it, so tour.slots remains the same
              // object handed to SlotsAdapter and the notify call below redraws the new contents.
              tour.slots.clear();
              tour.slots.addAll(responseSlots.slots);
              adapter.notifyDataSetChanged();
              swipeLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
              // On failure the spinner stops and the old slots stay on screen.
              swipeLayout.setRefreshing(false);
            }
        });
    }
}
