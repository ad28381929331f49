/*
 * Tests the Discover tab, whose tour list lives in Globals.CurrentToursRequest: the first page of
 * 10, the next page fetched on scrolling, ordering by the device's last known location, and the
 * no-results view. The filter test opens FiltersActivity from the tab's floating button and sets
 * price, days and dates. It then pauses and resumes the main screen so the list reloads with the
 * new request, and clearing the filters brings back the unfiltered list. openDiscover and
 * firstTourId are shared with other job tests.
 */
package io.belocal.belocal;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover tab: first page, location, paging, no results, and the filters screen.
 */
public class DiscoverJobsTest extends AppTestBase {

    /**
     * Opens tab 0 and waits until the shared request holds tours, so callers can read it at once.
     */
    static MainActivity openDiscover() {
        MainActivity main = ProfileJobsTest.openTab(0).get();
        waitFor("the first page", () -> Globals.CurrentToursRequest.tours.size() > 0);
        return main;
    }

    static String firstTourId() {
        return Globals.CurrentToursRequest.tours.get(0)._id;
    }

    @Test
    public void discoverLoadsFirstPageThenTheNextPastEightyPercent() {
        MainActivity main = openDiscover();
        assertEquals(10, Globals.CurrentToursRequest.tours.size());
        assertEquals("t1", firstTourId());
        ListView list = (ListView) main.findViewById(R.id.itemsview);
        assertEquals(10, list.getAdapter().getCount());

        // Robolectric does not lay views out by itself, so after selecting the last row the list
        // is measured and laid out at 320 by 420 pixels. The rows near its end are then really
        // shown, and the next page can be asked for.
        list.setSelection(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 420);
        // The second page takes the total from 10 to 12, ending with t12.
        waitFor("the next page", () -> Globals.CurrentToursRequest.tours.size() == 12);
        assertEquals("t12", Globals.CurrentToursRequest.tours.get(11)._id);
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void lastKnownLocationPutsNearestFirstAndIsReusedOnNextStart() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location porto = new Location(LocationManager.GPS_PROVIDER);
        porto.setLatitude(41.1496);
        porto.setLongitude(-8.6110);
        porto.setTime(System.currentTimeMillis());
        // Enables GPS and gives it a fresh last known fix, so the tab finds a position when it
        // opens.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, porto);

        MainActivity main = openDiscover();
        // A non-zero saved latitude shows the position reached the preferences.
        waitFor("the saved location", () -> Preferences.GetFloat(main, Preferences.USER_LATITUDE) != 0);
        ((DiscoverFragment) ProfileJobsTest.tab(main, 0)).onRefresh();
        // The refresh sends the position, after which t7 is expected first.
        waitFor("the nearest tour first", () -> "t7".equals(firstTourId()));

        // With no fix now, a new request and a fresh open must take the position from preferences:
        // t7 stays first and the latitude matches within 0.001.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Globals.CurrentToursRequest = new RequestTours();
        openDiscover();
        assertEquals("t7", firstTourId());
        assertEquals(41.1496, Globals.CurrentToursRequest.latitude, 0.001);
    }

    static FiltersActivity openFilters(MainActivity main) {
        main.findViewById(R.id.filtersButton).performClick();
        Intent intent = nextStarted(main);
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
        waitFor("the config", () -> filters.config != null);
        return filters;
    }

    static void pickDate(FiltersActivity filters, int button, GregorianCalendar date) {
        filters.findViewById(button).performClick();
        // The wait also checks that the picker is showing, not just created.
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date on the picker itself, then presses its positive button through click(),
        // which idles the looper.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static String text(FiltersActivity filters, int id) {
        return ((TextView) filters.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersClampApplyReloadDiscoverAndClear() {
        ActivityController<MainActivity> controller = ProfileJobsTest.openTab(0);
        MainActivity main = controller.get();
        waitFor("the first page", () -> Globals.CurrentToursRequest.tours.size() > 0);
        FloatingActionButton button = (FloatingActionButton) main.findViewById(R.id.filtersButton);
        // With no filter set, the button is expected in theme_accent_2, and in theme_accent_3 once
        // filters apply.
        assertEquals(main.getResources().getColor(R.color.theme_accent_2), button.getColorNormal());

        FiltersActivity filters = openFilters(main);
        SeekBar price = (SeekBar) filters.findViewById(R.id.priceSeekbar);
        SeekBar days = (SeekBar) filters.findViewById(R.id.daysSeekbar);
        price.setProgress(250);
        assertEquals("Up to $400", text(filters, R.id.textOutputPrice));
        // Large price and day values are expected to read as any budget and any number of days; a
        // day value of 1 reads as up to 3 days.
        price.setProgress(2000);
        assertEquals("Any budget", text(filters, R.id.textOutputPrice));
        price.setProgress(30);
        days.setProgress(1);
        assertEquals("Up to 3 days", text(filters, R.id.textOutputDays));
        days.setProgress(28);
        assertEquals("Any number of days", text(filters, R.id.textOutputDays));
        days.setProgress(5);
        assertEquals("Up to 5 days", text(filters, R.id.textOutputDays));

        GregorianCalendar today = new GregorianCalendar();
        // GregorianCalendar is lenient, so a day past the month's end rolls into the next month
        // instead of failing.
        GregorianCalendar end = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 3);
        pickDate(filters, R.id.btnDateTo, end);
        // A start day after the chosen end is refused, so the start text still reads select_day;
        // today is then accepted.
        pickDate(filters, R.id.btnDateFrom, new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 4));
        assertEquals(main.getString(R.string.select_day), text(filters, R.id.txtDateFrom));
        pickDate(filters, R.id.btnDateFrom, today);
        assertFalse(main.getString(R.string.select_day).equals(text(filters, R.id.txtDateFrom)));

        filters.findViewById(R.id.btnApplyFilters).performClick();
        assertTrue(filters.isFinishing());
        // FiltersActivity only finishes, so pausing and resuming the main screen plays the return;
        // the filtered request is then expected to yield 8 tours.
        controller.pause().resume();
        waitFor("the filtered list", () -> Globals.CurrentToursRequest.tours.size() == 8);
        assertEquals(main.getResources().getColor(R.color.theme_accent_3), button.getColorNormal());
        TextView description = (TextView) main.findViewById(R.id.filtersDescription);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertTrue(description.getText().toString().startsWith("Up to $400, up to 5 days, from "));

        filters = openFilters(main);
        filters.findViewById(R.id.btnClearFilters).performClick();
        controller.pause().resume();
        waitFor("the whole list", () -> Globals.CurrentToursRequest.tours.size() == 10);
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(main.getResources().getColor(R.color.theme_accent_2), button.getColorNormal());
        // Clearing the filters also removes the start date from the shared request.
        assertNull(Globals.CurrentToursRequest.start_date);
    }

    @Test
    public void noMatchingTourShowsTheNoResultsView() {
        // A start date far ahead, set on the shared request before the tab opens, makes the first
        // load return nothing.
        Globals.CurrentToursRequest.start_date = new GregorianCalendar(2099, 0, 1);
        MainActivity main = ProfileJobsTest.openTab(0).get();
        waitFor("the no-results view", () -> main.findViewById(R.id.noResultsView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.swipe_container).getVisibility());
    }
}
