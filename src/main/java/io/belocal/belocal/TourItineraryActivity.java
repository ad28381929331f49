/*
 * Shows the itinerary of the tour held in Globals.CurrentTour as a scrolling list. onCreate styles
 * the status bar and action bar, reads the shared tour, and binds its itinerary to the list
 * through ItinerariesAdapter. The Up button and the back key both leave through onBackPressed, so
 * they use the same slide-out animation.
 */
package io.belocal.belocal;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import io.belocal.belocal.adapters.ItinerariesAdapter;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Tour;

public class TourItineraryActivity extends ActionBarActivity {

    private Tour tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_itinerary);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent));
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setTitle(getString(R.string.tour_itinerary));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // current tour
        tour = Globals.CurrentTour;

        // itineraries
        ItinerariesAdapter itinerariesAdapter = new ItinerariesAdapter(this, tour.itinerary);
        ListView itinerariesList = (ListView) findViewById(R.id.itinerariesList);

        // spacing view
        View spacingView = new View(this);
        // Converts 15 dp to whole pixels for the screen density; on a density of 2.0 this is 30
        // px, and the cast truncates any fraction.
        int spacingSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getResources().getDisplayMetrics());
        spacingView.setMinimumHeight(spacingSize);
        // The empty view goes in as a header before setAdapter is called, which older Android
        // versions require, and leaves a gap above the first itinerary row.
        itinerariesList.addHeaderView(spacingView);

        itinerariesList.setAdapter(itinerariesAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow is routed through onBackPressed so it closes the screen with the same
            // right-push animation as the back key.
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
        // Set after the default back handling so the exit uses the right-push animation instead of
        // the system default.
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }
}
