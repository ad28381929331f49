/*
 * Exercises TourActivity and what it starts: the detail screen filled from a Discover row, price
 * and itinerary wording, the description, itinerary, owner, map and location screens, sharing, the
 * booking actions, opening a tour from a link, and the home-screen widget. Most tests set
 * Globals.CurrentTour through open, which takes the tour from the list Discover loaded, while the
 * link and widget tests start the activity from an intent. Each started screen is built from the
 * intent the previous one started, taken with nextStarted, so every hop checks that intent too.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Tour;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tour screen and the screens it opens, links to a tour, and the home-screen widget.
 */
public class TourJobsTest extends AppTestBase {

    /**
     * Looks a tour up by _id in the Discover list, opening Discover first when the list is empty
     * so it gets loaded; an unknown id fails the test.
     */
    static Tour tour(String id) {
        if (Globals.CurrentToursRequest.tours.isEmpty()) {
            DiscoverJobsTest.openDiscover();
        }
        for (Tour tour : Globals.CurrentToursRequest.tours) {
            if (tour._id.equals(id)) {
                return tour;
            }
        }
        throw new AssertionError("no tour " + id);
    }

    /**
     * The tour is handed over through Globals.CurrentTour, set before the activity is built; the
     * looper is idled so posted work has run when the screen is returned.
     */
    static TourActivity open(String id) {
        Globals.CurrentTour = tour(id);
        TourActivity activity = Robolectric.buildActivity(TourActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aListRowOpensTheTourScreenWithItsDetails() {
        MainActivity main = DiscoverJobsTest.openDiscover();
        ListView list = (ListView) main.findViewById(R.id.itemsview);
        // Clicking row 0 starts the tour screen, which is built from that intent to check what a
        // list row passes on.
        shadowOf(list).performItemClick(0);
        TourActivity screen = Robolectric.buildActivity(TourActivity.class, nextStarted(main)).setup().get();
        assertEquals("Old Town Walk", text(screen, R.id.tourName));
        assertEquals("Alfama, Lisbon, Largo do Chafariz de Dentro", text(screen, R.id.tourLocation));
        assertEquals("2h", text(screen, R.id.tourDuration));
        assertEquals("walking", text(screen, R.id.tourTripType));
        assertEquals("$25", text(screen, R.id.tourPrice));
        assertEquals("per person", text(screen, R.id.tourPricePerPerson));
        assertEquals("Marta Ruiz", text(screen, R.id.ownerFullName));
        assertTrue(text(screen, R.id.tourDescription).startsWith("Walk the steep lanes"));
        // This tour hides the itinerary button, while t4 below shows it.
        assertEquals(View.GONE, screen.findViewById(R.id.btnItinerary).getVisibility());
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.includedList)).getChildCount());
        // tagsContainer holds rows of tags; its first row has two.
        assertEquals(2, ((LinearLayout) ((LinearLayout) screen.findViewById(R.id.tagsContainer)).getChildAt(0)).getChildCount());

        // One circle per image in the pager; moving the pager to page 2 moves the selection from
        // circle 0 to circle 2.
        LinearLayout circles = (LinearLayout) screen.findViewById(R.id.stepIndications);
        assertEquals(3, circles.getChildCount());
        assertTrue(circles.getChildAt(0).isSelected());
        ((ViewPager) screen.findViewById(R.id.tourImages)).setCurrentItem(2, false);
        assertTrue(circles.getChildAt(2).isSelected());
        assertFalse(circles.getChildAt(0).isSelected());

        // Row 0's view is reused for row 1, whose images were just cleared, to show that a
        // recycled row drops the old cover rather than keeping it.
        View row = list.getChildAt(0);
        ImageView cover = (ImageView) row.findViewById(R.id.tourCoverImage);
        waitFor("the cover", () -> cover.getDrawable() != null);
        Tour noImages = Globals.CurrentToursRequest.tours.get(1);
        noImages.images.clear();
        list.getAdapter().getView(1, row, list);
        assertNull(cover.getDrawable());
    }

    @Test
    public void priceWordingAndItineraryPreview() {
        TourActivity trip = open("t4");
        // t4 is priced per group with a duration in days; its itinerary box stays hidden until the
        // button swaps it in for the description.
        assertEquals("$450", text(trip, R.id.tourPrice));
        assertEquals("per group", text(trip, R.id.tourPricePerPerson));
        assertEquals("3 days", text(trip, R.id.tourDuration));
        assertEquals(View.GONE, trip.findViewById(R.id.tourBoxItinerary).getVisibility());
        trip.findViewById(R.id.btnItinerary).performClick();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.tourBoxItinerary).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.tourBoxDescription).getVisibility());
        assertEquals(3, ((LinearLayout) trip.findViewById(R.id.itinerariesList)).getChildCount());

        // t3 shows Free in the price-from field and hides the price, while t5 shows Price on
        // request.
        TourActivity free = open("t3");
        assertEquals("Free", text(free, R.id.tourPriceFrom));
        assertEquals(View.GONE, free.findViewById(R.id.tourPrice).getVisibility());
        assertEquals("Price on request", text(open("t5"), R.id.tourPriceFrom));
    }

    @Test
    public void fullDescriptionItineraryAndOrganiserScreens() throws Exception {
        TourActivity trip = open("t4");
        trip.findViewById(R.id.btnShowFullDescription).performClick();
        TourDescriptionActivity description = Robolectric.buildActivity(TourDescriptionActivity.class, nextStarted(trip)).setup().get();
        assertTrue(text(description, R.id.tourDescription).startsWith("Three days in the terraced vineyards"));

        trip.findViewById(R.id.btnItinerary).performClick();
        trip.findViewById(R.id.btnShowFullItinerary).performClick();
        TourItineraryActivity itinerary = Robolectric.buildActivity(TourItineraryActivity.class, nextStarted(trip)).setup().get();
        ListView days = (ListView) itinerary.findViewById(R.id.itinerariesList);
        // The preview lists three itinerary entries, while the full itinerary screen lists five.
        assertEquals(5, days.getAdapter().getCount());

        trip.findViewById(R.id.btnShowOwnerDetails).performClick();
        TourOwnerActivity owner = Robolectric.buildActivity(TourOwnerActivity.class, nextStarted(trip)).setup().get();
        assertEquals("Jonas Berg", text(owner, R.id.ownerFullName));
        owner.findViewById(R.id.btnOpenOwnerWebsite).performClick();
        Intent website = nextStarted(owner);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The owner link points at the API, which must answer with a 302 to the owner's site;
        // redirects are not followed so the Location header can be read.
        HttpURLConnection link = (HttpURLConnection) new URL(website.getDataString()).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        assertEquals("https://jonas-tours.example", link.getHeaderField("Location"));
    }

    @Test
    public void mapShowsTheTourAndTheLocationBoxOpensTheMapScreen() {
        TourActivity screen = open("t1");
        // The map is handed over through a callback, so a one-element array carries it out to the
        // wait.
        MapFragment fragment = (MapFragment) screen.getFragmentManager().findFragmentById(R.id.tourLocationMap);
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        // The camera must sit on the tour's coordinates at zoom 13 with one marker there, and
        // scroll gestures must be off.
        assertEquals(38.7115, map[0].getCameraTarget().latitude, 1e-6);
        assertEquals(-9.1286, map[0].getCameraTarget().longitude, 1e-6);
        assertEquals(13f, map[0].getCameraZoom(), 0);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(38.7115, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertFalse(map[0].getUiSettings().isScrollGesturesEnabled());

        screen.findViewById(R.id.tourLocationBox).performClick();
        Intent intent = nextStarted(screen);
        assertEquals(TourLocationActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(TourLocationActivity.class, intent).setup().get());

        // t6 shows no location box.
        assertEquals(View.GONE, open("t6").findViewById(R.id.tourLocationBox).getVisibility());
    }

    @Test
    public void shareSendsTheNameAndLink() {
        TourActivity screen = open("t1");
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Old Town Walk", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text must end with CRLF and the tour's link, here /tours/t1-old-town-walk-walking/
        // under the API's base URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\r\n" + Core.getApiUrl() + "/tours/t1-old-town-walk-walking/"));
    }

    @Test
    public void requestButtonListsTheTourActions() {
        TourActivity screen = open("t2");
        // The button names the booking provider; its dialog offers two actions, a web page at item
        // 0 and a phone call at item 1.
        assertEquals("Book with Tapas Lisboa", text(screen, R.id.btnRequestBooking));
        screen.findViewById(R.id.btnRequestBooking).performClick();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, actions.getListView().getAdapter().getCount());
        shadowOf(actions.getListView()).performItemClick(0);
        Intent browser = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://tapas.example/book", browser.getDataString());

        screen.findViewById(R.id.btnRequestBooking).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        Intent dial = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+351210000000", dial.getDataString());
    }

    @Test
    public void aLinkOpensItsTourAndAnUnknownOneSaysNotFound() {
        // CurrentTour is cleared so the screen has to load the tour named in the link.
        Globals.CurrentTour = null;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Core.getApiUrl() + "/tours/t8-arrbida-kayak-sea/"));
        TourActivity screen = Robolectric.buildActivity(TourActivity.class, link).setup().get();
        // tourName is looked for until it exists, as the screen's content may come after setup.
        waitFor("the tour", () -> screen.findViewById(R.id.tourName) != null);
        assertEquals("Arrábida Kayak", text(screen, R.id.tourName));

        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse(Core.getApiUrl() + "/tours/t99-gone/"));
        TourActivity missing = Robolectric.buildActivity(TourActivity.class, unknown).setup().get();
        // An unknown id gives a not-found alert, and only its positive button closes the screen.
        AlertDialog dialog = AccountJobsTest.waitForAlert();
        assertEquals(missing.getString(R.string.error_tour_not_found), shadowOf(dialog).getTitle().toString());
        assertFalse(missing.isFinishing());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(missing.isFinishing());
    }

    @Test
    public void widgetShowsARandomTourAndATapOpensIt() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The widget shows a random tour, so its name is read back once filled and then matched on
        // the screen the tap opens.
        int widget = shadowOf(manager).createWidget(TourWidgetProvider.class, R.layout.widget_tour);
        waitFor("the tour", () -> ((TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.tourName)).length() > 0);
        View view = shadowOf(manager).getViewFor(widget);
        String name = ((TextView) view.findViewById(R.id.tourName)).getText().toString();

        view.findViewById(R.id.tourTopLayout).performClick();
        // The widget's tap is started from the application rather than from an activity, so it is
        // read from the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), open.getComponent().getClassName());
        TourActivity screen = Robolectric.buildActivity(TourActivity.class, open).setup().get();
        waitFor("the tour screen", () -> screen.findViewById(R.id.tourName) != null);
        assertEquals(name, text(screen, R.id.tourName));
        assertEquals(screen.tour.getPrice(screen), ((TextView) view.findViewById(R.id.tourPrice)).getText().toString());
        // Tagline and location may be absent, and the widget then shows empty text.
        assertEquals(screen.tour.tagline == null ? "" : screen.tour.tagline, ((TextView) view.findViewById(R.id.tourTagline)).getText().toString());
        assertEquals(screen.tour.location == null ? "" : screen.tour.location.name, ((TextView) view.findViewById(R.id.tourLocation)).getText().toString());
    }
}
