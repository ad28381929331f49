/*
 * Shows where the tour held in Globals.CurrentTour takes place, as one marker on a Google Map.
 * onCreate styles the bars, caches the tour and asks the map fragment for its map asynchronously.
 * onMapReady runs later and reads that same field, so the tour must be assigned before getMapAsync
 * is called. Up and back both leave through onBackPressed with a slide-out animation.
 */
package io.belocal.belocal;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Tour;

public class TourLocationActivity extends ActionBarActivity
        implements OnMapReadyCallback {
    private Tour tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_location);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent));
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setTitle(getString(R.string.tour_location));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // current tour
        tour = Globals.CurrentTour;

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.tourLocationMap);
        // Registers this activity as the callback; onMapReady is invoked once the map can be used.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is sent through onBackPressed so it shares the back key's exit animation.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the right-push pair after the activity
        // finishes.
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The coordinates list holds longitude at index 0 and latitude at index 1, so [2.35,
        // 48.85] places the marker at latitude 48.85, longitude 2.35.
        LatLng tourPosition = new LatLng(tour.location.coordinates.get(1), tour.location.coordinates.get(0));
        // Trips get zoom level 5 for a wide view, and other tours get 13 for a closer one; the
        // camera jumps there without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tourPosition, tour.is_trip ? 5f : 13f));
        // Scroll gestures are turned on so the user can pan away from the marker.
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.addMarker(new MarkerOptions()
                .title(tour.location.name)
                .snippet(tour.location.address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location))
                .position(tourPosition));
    }
}
