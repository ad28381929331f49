/*
 * Drives the favourite heart through Robolectric: a signed-in user toggles it on the tour screen
 * and on Discover rows, a guest gets a log-in prompt, and the favourites tab lists favourited
 * tours and drops unfavourited ones. The shared state is app-wide, so after each click the test
 * reads Globals.CurrentTour, Globals.Favourites and Globals.CurrentToursRequest to check what the
 * toggle changed, and helpers from the other job tests open the screens.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;
import io.belocal.belocal.models.Tour;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourite heart on rows and the tour screen, and the favourites tab.
 */
public class FavouritesJobsTest extends AppTestBase {

    /**
     * Tells the heart's state by the resource id the current drawable was created from, as
     * Robolectric's shadow records it, so a result can be compared with R.drawable.favourite_on or
     * favourite_off.
     */
    static int heart(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theHeartOnTheTourScreenFavouritesAndUnfavouritesOnTheServer() {
        signIn();
        TourActivity screen = TourJobsTest.open("t2");
        final ImageView icon = (ImageView) screen.findViewById(R.id.tourFavouriteIcon);
        assertEquals(R.drawable.favourite_off, heart(icon));

        icon.performClick();
        waitFor("the favourite", () -> heart(icon) == R.drawable.favourite_on);
        Tour tour = Globals.CurrentTour;
        assertEquals(tour, Globals.Favourites.get(0));
        // Clearing the cached list means the t2 looked up below comes from the list Discover fills
        // again, not from the tour object already favourited here.
        Globals.CurrentToursRequest.tours.clear();
        DiscoverJobsTest.openDiscover();
        assertEquals(tour.favourite_id, TourJobsTest.tour("t2").favourite_id);

        icon.performClick();
        waitFor("the unfavourite", () -> heart(icon) == R.drawable.favourite_off);
        assertNull(tour.favourite_id);
        assertFalse(Globals.Favourites.contains(tour));
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        TourActivity screen = TourJobsTest.open("t1");
        screen.findViewById(R.id.tourFavouriteIcon).performClick();
        AlertDialog ask = AccountJobsTest.waitForAlert();
        assertEquals(screen.getString(R.string.alert_favourite_login), shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // WELCOME_SEEN is expected to stay unset after the prompt sends the guest to
        // WelcomeActivity.
        assertFalse(Preferences.GetBoolean(RuntimeEnvironment.getApplication(), Preferences.WELCOME_SEEN));
    }

    @Test
    public void favouritesTabListsThemAndUnfavouritingARowRemovesIt() {
        signIn();
        MainActivity main = DiscoverJobsTest.openDiscover();
        ListView discover = (ListView) main.findViewById(R.id.itemsview);
        ImageView rowHeart = (ImageView) discover.getChildAt(0).findViewById(R.id.tourFavouriteIcon);
        rowHeart.performClick();
        waitFor("the row's favourite", () -> heart(rowHeart) == R.drawable.favourite_on);

        MainActivity tabs = ProfileJobsTest.openTab(2).get();
        ListView list = (ListView) tabs.findViewById(R.id.itemsview);
        waitFor("the favourites", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, tabs.findViewById(R.id.imgFavouritePlaceholder).getVisibility());
        assertEquals("Old Town Walk", ((Tour) list.getAdapter().getItem(0)).name);

        // Measuring and laying out the list at 320 by 420 makes it build its row views, so
        // getChildAt(0) has a row whose heart can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 420);
        list.getChildAt(0).findViewById(R.id.tourFavouriteIcon).performClick();
        waitFor("the row to go", () -> list.getAdapter().getCount() == 0);
        ((FavouritesFragment) ProfileJobsTest.tab(tabs, 2)).onRefresh();
        waitFor("the placeholder", () -> tabs.findViewById(R.id.imgFavouritePlaceholder).getVisibility() == View.VISIBLE);
    }
}
