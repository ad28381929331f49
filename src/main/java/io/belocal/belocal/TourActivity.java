/*
 * Shows the details of one tour, which it gets either by fetching it by id, when the activity is
 * opened with a URL whose path contains "tours/", or from Globals.CurrentTour when started from
 * within the app. With neither source, setContentView is never called. displayTour fills the whole
 * layout: text, price, owner photo, map, action button, image pager with indicator dots,
 * description/itinerary tabs, included items and tag chips. onMapReady, onPageSelected and the
 * share menu item all read tour, and the page listener reads stepIndications. Follow-up screens
 * receive the tour through Globals.CurrentTour, and tag taps pass a category through
 * Globals.CurrentCategory.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.belocal.belocal.adapters.ImagesGalleryAdapter;
import io.belocal.belocal.adapters.ItinerariesAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseTour;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.UIFavourites;
import io.belocal.belocal.helpers.UILinearLayout;
import io.belocal.belocal.models.Category;
import io.belocal.belocal.models.Tour;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TourActivity extends ActionBarActivity implements OnMapReadyCallback, ViewPager.OnPageChangeListener {

    /**
     * Null until the fetch succeeds or the global is read. After that it is assigned only once,
     * just before displayTour.
     */
    Tour tour;
    /**
     * Holds one indicator dot per gallery image, in the same order as the pager pages.
     */
    LinearLayout stepIndications;

    /**
     * Upper bound on itinerary days shown in the inline preview. The full list opens in
     * TourItineraryActivity.
     */
    private static int ITINERARY_DAYS_TO_SHOW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri url = intent.getData();

        if(url != null && url.getPath().contains("tours/")) {
            // intent launched with URL (tours/....)
            String tour_id = url.getPath().replace("tours/", "").replaceAll("/", "").replaceAll("-.+", "");

            // start progress dialog
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.loading));
            progress.setMessage(getString(R.string.getting_tour_info));
            progress.show();

            Core.getApiClient().getTour(tour_id, new Callback<ResponseTour>() {
                @Override
                public void success(ResponseTour responseTour, Response response) {
                    progress.dismiss();

                    // got the tour (picked link from browser/another app)
                    tour = responseTour.tour;

                    displayTour();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failure, including a network error with no response, is reported as tour
                    // not found.
                    progress.dismiss();

                    AlertDialog dialog = new AlertDialog.Builder(TourActivity.this)
                            .setTitle(getString(R.string.error_tour_not_found))
                            .setMessage(getString(R.string.message_tour_not_found))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // The screen has no tour to show, so it closes with the message.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A dialog closed by back is cancelled, and cancel also dismisses it,
                            // so the activity finishes whether the user taps OK or backs out.
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
        }
        else if(Globals.CurrentTour != null) {
            // intent launched from app (started TourActivity)
            tour = Globals.CurrentTour;
            displayTour();
        }
    }

    /**
     * The layout is set here rather than in onCreate, so for a fetched tour nothing is inflated
     * until the data has arrived.
     */
    protected void displayTour() {
        setContentView(R.layout.activity_tour);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        // The application context feeds the Picasso load and the duration and price formatting
        // below.
        Context context = getApplicationContext();

        // set statusbar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent));

        getSupportActionBar().setTitle(getString(R.string.title_tour_details));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Button btnRequest = (Button) findViewById(R.id.btnRequestBooking);

        // update tour details
        TextView tourName = (TextView) findViewById(R.id.tourName);
        tourName.setText(tour.name);

        final TextView tourLocation = (TextView) findViewById(R.id.tourLocation);
        final TextView tourLocationName = (TextView) findViewById(R.id.tourLocationName);
        // The location line is hidden when there is no location or no name. Otherwise the address
        // is appended after a comma, as in "Old Town, 1 Main St", and the same text is copied into
        // the second label.
        if(tour.location == null || tour.location.name == null) {
            tourLocation.setVisibility(View.GONE);
            tourLocationName.setVisibility(View.GONE);
        }
        else {
            tourLocation.setText(tour.location.name + (tour.location.address != null ? ", " + tour.location.address : ""));
            tourLocationName.setText(tourLocation.getText());
        }

        TextView tourDuration = (TextView) findViewById(R.id.tourDuration);
        tourDuration.setText(tour.getDuration(context));

        TextView tourTripType = (TextView) findViewById(R.id.tourTripType);
        // The first tag doubles as the trip type; with no tags the label falls back to "Tour".
        tourTripType.setText(tour.tags.size() > 0 ? tour.tags.get(0) : "Tour");

        TextView tourPrice = (TextView) findViewById(R.id.tourPrice);
        TextView tourPricePerPerson = (TextView) findViewById(R.id.tourPricePerPerson);
        TextView tourPriceFrom = (TextView) findViewById(R.id.tourPriceFrom);

        // A zero price hides the amount and per-person labels and shows a single status text in
        // their place.
        if(tour.price == 0) {
            // tours without a price are free when bookable, otherwise priced on request
            if(tour.can_be_booked) {
                tourPriceFrom.setText("Free");
            }
            else {
                tourPriceFrom.setText("Price on request");
            }
            tourPrice.setVisibility(View.GONE);
            tourPricePerPerson.setVisibility(View.GONE);
        }
        else {
            tourPrice.setText(tour.getPrice(context));
            // When pricing is per person, the label keeps whatever text the layout gives it.
            if(!tour.price_per_person) {
                tourPricePerPerson.setText("per group");
            }
        }

        TextView tourDescription = (TextView) findViewById(R.id.tourDescription);
        tourDescription.setText(tour.description);

        TextView ownerFullName = (TextView) findViewById(R.id.ownerFullName);
        ownerFullName.setText(tour.owner.full_name);

        TextView ownerDetails = (TextView) findViewById(R.id.ownerDetails);
        ownerDetails.setText(tour.owner.bio);

        if(tour.actions != null && tour.actions.title != null) {
            // Swaps the "Book via " prefix for the string resource. For example, "Book via Phone"
            // becomes the book_via_name text followed by " Phone".
            btnRequest.setText(tour.actions.title.replace("Book via ", getString(R.string.book_via_name) + " "));
        }

        Button btnShowOwnerDetails = (Button) findViewById(R.id.btnShowOwnerDetails);
        btnShowOwnerDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.CurrentTour = tour;
                Intent tourOwnerActivity = new Intent(getApplicationContext(), TourOwnerActivity.class);
                startActivity(tourOwnerActivity);
            }
        });

        // show round owner pic
        final ImageView tourOwnerPic = (ImageView) findViewById(R.id.ownerPic);
        // The avatar is cropped to an oval. It is hidden when there is no URL or the image fails
        // to load, so no empty frame stays on screen.
        if(tour.owner.user_pic != null) {
            Transformation rounder = new RoundedTransformationBuilder().oval(true).build();

            Picasso.with(context)
                    .load(tour.owner.user_pic)
                    .fit()
                    .transform(rounder)
                    .into(tourOwnerPic, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            tourOwnerPic.setVisibility(View.GONE);
                        }
                    });
        }
        else {
            tourOwnerPic.setVisibility(View.GONE);
        }

        // get map fragment
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.tourLocationMap);

        // The map is only requested when a location exists, because onMapReady dereferences
        // tour.location and its coordinates.
        if(tour.location != null) {
            mapFragment.getMapAsync(this);
        }
        else {
            View tourLocationBox = findViewById(R.id.tourLocationBox);
            tourLocationBox.setVisibility(View.GONE);
        }

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Actions take precedence over in-app booking. The labels are in the same order as
                // actions.list, so the tapped index `which` selects the matching entry.
                if(tour.actions != null) {
                    AlertDialog dialog = new AlertDialog.Builder(TourActivity.this)
                            .setItems(tour.actions.getActionLabels(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Tour.Actions.Action selectedAction = tour.actions.list.get(which);
                                    // Only "link" and "phone" actions do anything; any other kind
                                    // just closes the dialog.
                                    if(selectedAction.action.equals("link")) {
                                        // launch external browser
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedAction.getHref()));
                                        startActivity(browserIntent);
                                    }
                                    else if(selectedAction.action.equals("phone")) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectedAction.getHref()));
                                        startActivity(intent);
                                    }
                                }
                            })
                            .create();
                    dialog.show();
                }
                else if(tour.can_be_booked) {
                    // With no actions, a tour bookable in the app opens the booking request.
                    Globals.CurrentTour = tour;
                    startActivity(new Intent(getApplicationContext(), BookingRequestActivity.class));
                }
                else {
                    // With neither, the first tap just hides the button.
                    btnRequest.setVisibility(View.GONE);
                }
            }
        });

        // add tour images
        ImagesGalleryAdapter imagesAdapter = new ImagesGalleryAdapter(getSupportFragmentManager(), tour.images);
        ViewPager imagesView = (ViewPager) findViewById(R.id.tourImages);
        imagesView.setAdapter(imagesAdapter);

        // mark as favourite icon
        ImageView tourFavouriteIcon = (ImageView) findViewById(R.id.tourFavouriteIcon);
        // Tapping and state of the favourite icon are handled by the UIFavourites helper.
        UIFavourites.setFavouriteIconActions(this, tourFavouriteIcon, tour, null);

        final Button btnDescription = (Button) findViewById(R.id.btnDescription);
        final Button btnItinerary = (Button) findViewById(R.id.btnItinerary);

        final LinearLayout tourBoxDescription = (LinearLayout) findViewById(R.id.tourBoxDescription);
        final LinearLayout tourBoxItinerary = (LinearLayout) findViewById(R.id.tourBoxItinerary);

        // hide box for itinerary
        tourBoxItinerary.setVisibility(View.GONE);

        Button btnFullDescription = (Button) findViewById(R.id.btnShowFullDescription);
        btnFullDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.CurrentTour = tour;
                Intent tourDescriptionActivity = new Intent(getApplicationContext(), TourDescriptionActivity.class);
                startActivity(tourDescriptionActivity);
            }
        });

        btnDescription.setSelected(true);
        btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing. Each tab handler flips
                // both buttons and both boxes together.
                if (!btnDescription.isSelected()) {
                    btnDescription.setSelected(true);
                    btnItinerary.setSelected(false);
                    tourBoxItinerary.setVisibility(View.GONE);
                    tourBoxDescription.setVisibility(View.VISIBLE);
                }
            }
        });

        // With no itinerary the tab button is removed, so the hidden itinerary box can never be
        // shown.
        if(tour.itinerary == null || tour.itinerary.size() == 0) {
            btnItinerary.setVisibility(View.GONE);
        }
        else {
            btnItinerary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!btnItinerary.isSelected()) {
                        btnItinerary.setSelected(true);
                        btnDescription.setSelected(false);
                        tourBoxDescription.setVisibility(View.GONE);
                        tourBoxItinerary.setVisibility(View.VISIBLE);
                    }
                }
            });

            Button btnFullItinerary = (Button) findViewById(R.id.btnShowFullItinerary);
            btnFullItinerary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.CurrentTour = tour;
                    Intent tourItineraryActivity = new Intent(getApplicationContext(), TourItineraryActivity.class);
                    startActivity(tourItineraryActivity);
                }
            });

            // only a preview of the first days of the itinerary is displayed
            ItinerariesAdapter itinerariesAdapter;

            // Takes the smaller of the day count and the limit. For example, 5 days gives 3 and 2
            // days gives 2.
            int itineraryLoops = tour.itinerary.size() < ITINERARY_DAYS_TO_SHOW ? tour.itinerary.size() : ITINERARY_DAYS_TO_SHOW;
            ArrayList<Tour.Itinerary> reducedItinerary = new ArrayList<Tour.Itinerary>();
            for(int i = 0; i < itineraryLoops; i++) {
                reducedItinerary.add(tour.itinerary.get(i));
            }
            itinerariesAdapter = new ItinerariesAdapter(this, reducedItinerary);

            LinearLayout itinerariesList = (LinearLayout) findViewById(R.id.itinerariesList);

            // Rows are built by calling getView directly, with no recycled view and no parent, and
            // are added to a plain LinearLayout so they scroll with the rest of the page.
            for(int i = 0; i < itinerariesAdapter.getCount(); i++) {
                View itinerary = itinerariesAdapter.getView(i, null, null);
                itinerariesList.addView(itinerary);
            }
        }

        // included things
        LinearLayout tourBoxIncluded = (LinearLayout) findViewById(R.id.tourBoxIncluded);
        // Only a null list hides the box. An empty list leaves the box visible with no rows.
        if(tour.included == null) {
            tourBoxIncluded.setVisibility(View.GONE);
        }
        else {
            LinearLayout includedList = (LinearLayout) findViewById(R.id.includedList);

            for(int i = 0; i < tour.included.size(); i++) {
                includedList.addView(getIncludedLineView(tour.included.get(i)));
            }
        }

        // tags
        renderTags();

        LayoutInflater inflater = LayoutInflater.from(this);

        // render step indications
        stepIndications = (LinearLayout) findViewById(R.id.stepIndications);
        // Each pass inflates one dot layout straight into stepIndications, so child i corresponds
        // to image i.
        for(int i = 0; i < tour.images.size(); i++) {
            View circle = inflater.inflate(R.layout.grid_gallery_circle, stepIndications, true);
            if(i == 0) {
                circle.setSelected(true);
            }
        }
        // Registered after the dots exist, because onPageSelected indexes them.
        imagesView.setOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                // back button
                onBackPressed();
                ret = true;
                break;
            case R.id.share:
                // sharing the tour
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The chosen share target is removed from this task when the task is reset, for
                // example on relaunch from the launcher.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, tour.name);
                // The text is the localized description line, a CRLF line break, then the tour's
                // permalink.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_tour_description) + "\r\n" + tour.getPermalink());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_tour)));
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menu_tour supplies the share item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_tour, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The list is read with index 1 as latitude and index 0 as longitude, because the LatLng
        // constructor takes (latitude, longitude).
        LatLng tourPosition = new LatLng(tour.location.coordinates.get(1), tour.location.coordinates.get(0));
        // Trips open at the wider zoom level 5; other tours open at 13.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(tourPosition, tour.is_trip ? 5.0f : 13f));
        // Panning is turned off so drag gestures over the map do not move it; onLocationClick
        // leads to TourLocationActivity instead.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.addMarker(new MarkerOptions()
                .title(tour.location.name)
                .snippet(tour.location.address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location))
                .position(tourPosition));
    }

    public View getIncludedLineView(String line) {
        Context context = TourActivity.this;
        // Inflated without a parent; the caller adds the returned row to includedList.
        View item = LayoutInflater.from(context).inflate(R.layout.grid_included_line, null, false);

        TextView lineTitle = (TextView) item.findViewById(R.id.lineTitle);
        lineTitle.setText(line);

        return item;
    }

    public void onLocationClick(View v) {
        // Public with a View parameter, the form of a layout click handler. It passes the tour
        // through the global like the other detail screens.
        Globals.CurrentTour = tour;
        Intent locationIntent = new Intent(this, TourLocationActivity.class);
        startActivity(locationIntent);
    }

    private void renderTags() {
        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout tagsContainer = (LinearLayout) findViewById(R.id.tagsContainer);
        // One detached view per tag, later handed to UILinearLayout.populateViews to be placed
        // inside tagsContainer.
        View[] views = new View[tour.tags.size()];

        for(int i = 0; i < tour.tags.size(); i++) {
            final View tagView = inflater.inflate(R.layout.tour_tag_detail, null, false);
            TextView tagTextView = (TextView) tagView.findViewById(R.id.tagName);
            tagTextView.setText(tour.tags.get(i));
            views[i] = tagView;

            final TourActivity tourActivity = this;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag text is read back from the tapped view instead of capturing the loop
                    // index, so each chip opens its own tag's category.
                    TextView tagTextView = (TextView) v.findViewById(R.id.tagName);
                    Category category = Category.Tag(tagTextView.getText().toString());
                    Globals.CurrentCategory = category;
                    Intent listActivity = new Intent(getApplicationContext(), CategoryActivity.class);
                    tourActivity.startActivity(listActivity);
                }
            });
        }

        UILinearLayout.populateViews(this, tagsContainer, views, this, null, 15);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selects the dot at the new position and deselects all the others. It expects
        // stepIndications to have at least one child per image.
        for(int i = 0; i < tour.images.size(); i++) {
            View circle = stepIndications.getChildAt(i);
            circle.setSelected(i==position);
        }
    }

    /**
     * The pager interface requires this method and onPageScrolled; nothing here reacts to
     * scrolling.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
