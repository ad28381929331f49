/*
 * Shows the shared tours request from Globals as a pull-to-refresh list, opening a tour screen on
 * tap and the filters screen from a floating button. onCreateView takes the shared request, and
 * fillView wires the views. When the request holds no tours yet, fillView starts a refresh and, if
 * user location is enabled and Play Services is available, connects a location client whose
 * callback saves the coordinates to Preferences and refreshes again. refreshTours puts the held or
 * stored location on the request, asks Core to fetch tours, then shows either the list or the
 * no-results view depending on the adapter count. onResume re-applies the filter state and reloads
 * when the request was marked changed.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.melnykov.fab.FloatingActionButton;

import io.belocal.belocal.adapters.ToursAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;

public class DiscoverFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {

    Activity activity;
    RequestTours request;
    ToursAdapter adapter;
    Location mCurrentLocation;
    GoogleApiClient googleApiClient;

    ListView itemsView;
    TextView filtersDescription;
    FloatingActionButton filtersButton;
    View noResultsView;
    SwipeRefreshLayout swipeLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        // The request is the shared Globals object, so filter edits made on it in FiltersActivity
        // are visible here when the fragment resumes.
        request = Globals.CurrentToursRequest;

        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        fillView(rootView);
        return rootView;
    }

    public void fillView(final View v)
    {
        // Application context captured once for the Preferences writes in the location callback,
        // which runs later.
        final Context ctx = getActivity().getApplicationContext();

        adapter = new ToursAdapter(activity, request);
        itemsView = (ListView) v.findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped tour is handed to TourActivity through Globals, not through the
                // intent.
                Globals.CurrentTour = adapter.getItem(position);
                Intent tourIntent = new Intent(activity.getApplicationContext(), TourActivity.class);
                startActivity(tourIntent);
            }
        });

        filtersButton = (FloatingActionButton) v.findViewById(R.id.filtersButton);
        filtersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFiltersButtonClick(v);
            }
        });

        filtersDescription = (TextView) v.findViewById(R.id.filtersDescription);
        noResultsView = v.findViewById(R.id.noResultsView);
        // Hidden until a fetch completes with zero items in the adapter.
        noResultsView.setVisibility(View.GONE);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        // Only an empty request triggers the initial fetch; if the shared request already holds
        // tours, they are shown as they are, with no fetch and no location lookup.
        if(request.tours.size() == 0) {
            // The first refresh runs at once with any stored location; the location callback may
            // trigger a second refresh when a new fix arrives.
            onRefresh();

            // Use user's current location when possible
            if(Core.USE_USER_LOCATION && mCurrentLocation == null) {

                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());

                // Play Services are available?
                if(resultCode == ConnectionResult.SUCCESS)
                {
                    googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                            // getLastLocation can return null, in which case nothing is saved and
                            // no second refresh happens.
                            Location newLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            // Refreshes only when the fix differs from the held one in latitude or
                            // longitude, so an unchanged fix does not cause a duplicate fetch.
                            if(newLocation != null && (mCurrentLocation == null || newLocation.getLatitude() != mCurrentLocation.getLatitude() || newLocation.getLongitude() != mCurrentLocation.getLongitude())) {
                                // Saved as floats; refreshTours reads these back when no location
                                // is held, for example after the fragment is recreated.
                                Preferences.SaveFloat(ctx, Preferences.USER_LATITUDE, (float)newLocation.getLatitude());
                                Preferences.SaveFloat(ctx, Preferences.USER_LONGITUDE, (float)newLocation.getLongitude());
                                mCurrentLocation = newLocation;
                                onRefresh();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // Do nothing
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // Do nothing
                        }
                    }).build();

                    // connect is asynchronous; onConnected runs later, after the first refresh has
                    // already started.
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The location client lives as long as the fragment.
        if(googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws the rows on return once a tour has been opened, so they show the current state
        // of the shared tour objects.
        if(Globals.CurrentTour != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Filters
        if(request.hasFilters()){
            filtersButton.setColorNormalResId(R.color.theme_accent_3);
            filtersDescription.setText(request.getCurrentFiltersDescription());
            filtersDescription.setVisibility(View.VISIBLE);
        }
        else{
            filtersButton.setColorNormalResId(R.color.theme_accent_2);
            filtersDescription.setVisibility(View.GONE);
        }

        if(request.hasChanged)
        {
            // The flag is cleared before reloading, so one change causes exactly one reload; the
            // list also scrolls back to the top for the new results.
            request.hasChanged = false;
            itemsView.setSelectionAfterHeaderView();
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Posting to the view's queue lets setRefreshing(true) show the spinner even when this is
        // called from onCreateView, before layout.
        swipeLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        refreshTours();
                    }
                }
        );
    }

    public void refreshTours()
    {
        // Location source in priority order: the held fix, then the saved preferences, otherwise
        // the request's coordinates are left unchanged.
        if(Core.USE_USER_LOCATION) {
            if(mCurrentLocation == null) {
                float lat = Preferences.GetFloat(getActivity().getApplicationContext(), Preferences.USER_LATITUDE);
                // A saved latitude of 0 counts as no saved location, and longitude is read only
                // when latitude is non-zero.
                if(lat != 0) {
                    float lon = Preferences.GetFloat(getActivity().getApplicationContext(), Preferences.USER_LONGITUDE);
                    // Empty provider name; this Location only carries the saved coordinates.
                    mCurrentLocation = new Location("");
                    mCurrentLocation.setLatitude(lat);
                    mCurrentLocation.setLongitude(lon);
                }
            }

            if(mCurrentLocation != null) {
                request.latitude = mCurrentLocation.getLatitude();
                request.longitude = mCurrentLocation.getLongitude();
            }
        }

        // Cleared so this fetch counts as a full reload rather than a load-more request.
        request.fetchMore = false;
        Core.Current().fetchTours(request, new Core.OnFetchListener() {

            @Override
            public void onComplete(Boolean success, int addedToursCount) {
                swipeLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();

                // The success flag is ignored; visibility depends only on the adapter count, so a
                // failed fetch still shows any tours already held.
                if(adapter.getCount() > 0) {
                    noResultsView.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    swipeLayout.setVisibility(View.GONE);
                    noResultsView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // EVENT HANDLERS
    public void onFiltersButtonClick(View v){
        // FiltersActivity edits the shared request directly; onResume picks up the result.
        Intent filtersIntent = new Intent(getActivity(), FiltersActivity.class);
        startActivity(filtersIntent);
    }
}
