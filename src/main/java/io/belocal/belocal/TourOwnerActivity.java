/*
 * Shows the organiser of the tour held in Globals.CurrentTour: their name, their bio, a round
 * profile picture and a button that opens their website. onCreate fills the views directly from
 * tour.owner. It loads the picture through Picasso with an oval transformation, and it hides the
 * image view when there is no picture URL or when loading fails. Up and back both leave through
 * onBackPressed with a slide-out animation.
 */
package io.belocal.belocal;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Tour;

public class TourOwnerActivity extends ActionBarActivity {
    private Tour tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_owner);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent));
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setTitle(getString(R.string.tour_organizer_details));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // current tour
        tour = Globals.CurrentTour;

        // Tour owner info
        TextView ownerFullName = (TextView) findViewById(R.id.ownerFullName);
        ownerFullName.setText(tour.owner.full_name);

        TextView ownerDetails = (TextView) findViewById(R.id.ownerDetails);
        ownerDetails.setText(tour.owner.bio);

        // Owner image
        final ImageView tourOwnerPic = (ImageView) findViewById(R.id.ownerPic);

        // A null URL skips Picasso entirely, and the view is hidden instead, so no empty frame is
        // left in the layout.
        if(tour.owner.user_pic != null) {
            // oval(true) crops the loaded bitmap to an oval inscribed in its bounds, which comes
            // out as a circle when those bounds are square.
            Transformation circle = new RoundedTransformationBuilder()
                    .oval(true)
                    .build();
            // fit() waits until the ImageView has been measured and resizes the image to its
            // bounds before the oval transform runs; the application context keeps the loader from
            // holding this activity.
            Picasso.with(getApplicationContext()).load(tour.owner.user_pic)
                    .fit()
                    .transform(circle)
                    .into(tourOwnerPic, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError() {
                            // Hide image if it can't be loaded
                            tourOwnerPic.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Hide image if doesn't exist
            tourOwnerPic.setVisibility(View.GONE);
        }

        // Open website button
        Button btnOpenWebsite = (Button) findViewById(R.id.btnOpenOwnerWebsite);
        // The website is read from tour.owner on every click, and Uri.parse passes it on
        // unvalidated to whatever app handles ACTION_VIEW.
        btnOpenWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(tour.owner.getWebsite()));
                startActivity(i);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is routed through onBackPressed so it shares the back key's exit animation.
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
        // Applies the right-push exit animation after the default back handling finishes the
        // activity.
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }
}
