/*
 * Shows the name and description of the tour in Globals.CurrentTour, which must be set before this
 * screen starts. The push_left animations play on opening and the push_right pair on leaving,
 * whether by the back key or the Up arrow.
 */
package io.belocal.belocal;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import io.belocal.belocal.helpers.Globals;

/**
 * The full description of the tour in Globals.CurrentTour.
 */
public class TourDescriptionActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_description);
        // Replaces the default opening animation, and must be called right after setContentView
        // while the transition is still pending.
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        // setStatusBarColor exists only from Lollipop (API 21) on, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent));
        }

        getSupportActionBar().setTitle(Globals.CurrentTour.name);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tourDescription = (TextView) findViewById(R.id.tourDescription);
        tourDescription.setText(Globals.CurrentTour.description);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow takes the same path as the back key, so both play the closing
            // animation.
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
        // Runs after super.onBackPressed() has finished the activity, so it replaces the default
        // exit animation.
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }
}
