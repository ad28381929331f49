/*
 * Shows the signed-in user's bookings in a grid with pull-to-refresh. onCreateView inflates the
 * layout, and fillView binds a BookingsAdapter to the bookings list, which the fragment keeps
 * across view recreation. The list is fetched automatically only when it is empty. onRefresh skips
 * the request when there is no current user; otherwise it asks the API for the user's bookings and
 * swaps the list contents on the UI thread.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import io.belocal.belocal.adapters.BookingsAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseBookings;
import io.belocal.belocal.models.Booking;
import io.belocal.belocal.models.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter wraps this same list object, so clear plus addAll followed by
     * notifyDataSetChanged updates the grid without rebuilding the adapter.
     */
    ArrayList<Booking> bookings = new ArrayList<>();
    BookingsAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bookings, container, false);
        fillView(rootView);

        return rootView;
    }

    public void fillView(View v){
        adapter = new BookingsAdapter(activity, bookings);

        GridView itemsView = (GridView)v.findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        // Auto-loads only when nothing is cached. A refresh that returned zero bookings therefore
        // fetches again the next time the view is created.
        if (bookings.size() == 0) onRefresh();
    }

    @Override
    public void onRefresh() {
        // With no signed-in user the spinner is stopped and the current list is kept unchanged.
        if (User.CurrentUser() == null){
            swipeLayout.setRefreshing(false);
        }else{
            swipeLayout.setRefreshing(true);
            BookingsFragment fragment = this;
            Core.Current().getApiClient().getUserBookings(
                    null,
                    null,
                    new Callback<ResponseBookings>() {
                        @Override
                        public void success(final ResponseBookings data, Response response) {

                            // The fragment may have been detached while the request was running
                            if (fragment.getActivity() != null) {
                                // The list and adapter are changed on the UI thread, because the
                                // adapter reads the list while drawing the grid.
                                fragment.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        fragment.bookings.clear();
                                        fragment.bookings.addAll(data.bookings);
                                        adapter.notifyDataSetChanged();
                                        swipeLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // A failed request only stops the spinner; previously loaded bookings
                            // stay on screen.
                            swipeLayout.setRefreshing(false);
                        }
                    }

            );
        }
    }
}
