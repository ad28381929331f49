/*
 * Lists the user's favourite tours in a pull-to-refresh list backed by the shared
 * Globals.Favourites list, reloading it from the server when a user is logged in. fillView points
 * a private request at that shared list with load-more turned off, wires tap-to-open and starts a
 * refresh. onRefresh replaces the list contents in place with the server's favourites.
 * showPlaceholderIfNeeded shows a placeholder image while the list is empty, loading it with
 * Picasso once unless that load fails.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import io.belocal.belocal.adapters.ToursAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.api.ResponseFavourites;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavouritesFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {

    Activity activity;
    boolean placeholderLoaded = false;

    ToursAdapter adapter;
    RequestTours request = new RequestTours();
    ImageView favPlaceholder;
    SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        fillView(rootView);
        return rootView;
    }

    public void fillView(final View v)
    {
        // The request shares the same list object as Globals.Favourites, so changes made to it
        // elsewhere appear here on resume, and the in-place refresh below updates the global too.
        request.tours = Globals.Favourites;
        // Favourites arrive in one response, so the adapter should not ask for more pages.
        request.supportsFetchMore = false;
        adapter = new ToursAdapter(activity, request);

        favPlaceholder = (ImageView) v.findViewById(R.id.imgFavouritePlaceholder);

        ListView itemsView = (ListView) v.findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Globals.CurrentTour = adapter.getItem(position);
                Intent tourIntent = new Intent(activity.getApplicationContext(), TourActivity.class);
                startActivity(tourIntent);
            }
        });

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        // Reloads from the server every time the view is created.
        onRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // adapter is null until onCreateView has run.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            showPlaceholderIfNeeded();
        }
    }

    @Override
    public void onRefresh() {

        User user = User.CurrentUser();
        // With no logged-in user nothing is fetched; the list keeps whatever Globals.Favourites
        // currently holds.
        if(user == null)
        {
            swipeLayout.setRefreshing(false);
            showPlaceholderIfNeeded();
        }
        else
        {
            swipeLayout.setRefreshing(true);
            request.fetchMore = false;

            // Refresh from the server
            Core.Current().getApiClient().getFavourites(new Callback<ResponseFavourites>() {

                @Override
                public void success(ResponseFavourites responseFavourites, Response response) {

                    // Update list
                    request.tours.clear();
                    // clear and addAll keep the same list object instead of replacing it, so the
                    // adapter and Globals.Favourites stay pointed at the refreshed contents.
                    request.tours.addAll(responseFavourites.favourites);
                    showPlaceholderIfNeeded();
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure the list and placeholder are left as they were.
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    public void showPlaceholderIfNeeded() {

        if(request.tours.size() > 0) {
            favPlaceholder.setVisibility(View.GONE);
        }
        else {
            favPlaceholder.setVisibility(View.VISIBLE);
            // The flag stops Picasso from reloading the image on every empty check; onError resets
            // it so the next call retries.
            if(!placeholderLoaded) {
                placeholderLoaded = true;
                Picasso.with(getActivity()).load(R.drawable.favourite_placeholder).fit().centerInside().into(favPlaceholder, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Do nothing
                    }

                    @Override
                    public void onError() {
                        placeholderLoaded = false;
                    }
                });
            }
        }
    }
}
