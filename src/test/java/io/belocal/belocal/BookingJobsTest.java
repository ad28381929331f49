/*
 * Drives the booking flow against the stub server. A signed-in user opens a tour, picks a slot and
 * party size on the request screen, and sends it; the booking and its notifications are then
 * checked from the profile tab. Helpers call the API client directly to read slots or book seats
 * without the screens, so a test can make slots partly taken or full beforehand. Each helper
 * blocks in waitFor until its callback has run on the main looper.
 */
package io.belocal.belocal;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.belocal.belocal.adapters.BookingsAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseNotifications;
import io.belocal.belocal.api.ResponseSlot;
import io.belocal.belocal.api.ResponseSlots;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Slot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requesting a booking, my bookings and notifications.
 */
public class BookingJobsTest extends AppTestBase {

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tour screen's button only records a started intent, so the request screen is built from
     * that intent and brought to resumed. The controller is returned so tests can pause and resume
     * it.
     */
    static ActivityController<BookingRequestActivity> openRequest(String tourId) {
        TourActivity tour = TourJobsTest.open(tourId);
        tour.findViewById(R.id.btnRequestBooking).performClick();
        return Robolectric.buildActivity(BookingRequestActivity.class, nextStarted(tour)).setup();
    }

    /**
     * Asks for up to 50 slots of the tour. Failure is ignored, so a failing call ends in waitFor's
     * timeout rather than a direct error.
     */
    static ResponseSlots slots(String tourId) {
        final ResponseSlots[] result = new ResponseSlots[1];
        Core.getApiClient().getTourSlots(tourId, 50, new Callback<ResponseSlots>() {
            @Override
            public void success(ResponseSlots responseSlots, Response response) {
                result[0] = responseSlots;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor("the slots", () -> result[0] != null);
        return result[0];
    }

    static void bookOnServer(String slotId, int people) {
        final boolean[] booked = new boolean[1];
        Core.getApiClient().createBooking(slotId, people, new Callback<ResponseSlot>() {
            @Override
            public void success(ResponseSlot responseSlot, Response response) {
                booked[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor("the other booking", () -> booked[0]);
    }

    /**
     * Signs in and requests t7's first slot for 2 people: the count starts at 1 and one Add click
     * raises it. The notification test expects that number.
     */
    static void book() {
        signIn();
        ActivityController<BookingRequestActivity> controller = openRequest("t7");
        BookingRequestActivity request = controller.get();
        // The button turns on only once the slots have loaded; a tour without slots keeps it off,
        // as tested below.
        waitFor("the slots", () -> request.btnRequestBooking.isEnabled());
        request.findViewById(R.id.btnAddAdult).performClick();
        request.findViewById(R.id.btnRequestBooking).performClick();
        waitFor("the booking", () -> nextStarted(request) != null);
    }

    @Test
    public void requestABookingChoosesSlotAndPeopleAndStoresIt() {
        signIn();
        // Takes 5 seats of the third slot first. After this test's own booking, that slot's
        // available count is expected to be 0, so one seat was left.
        bookOnServer(slots("t7").slots.get(2)._id, 5);
        ActivityController<BookingRequestActivity> controller = openRequest("t7");
        BookingRequestActivity request = controller.get();
        waitFor("the slots", () -> request.btnRequestBooking.isEnabled());
        Slot first = Globals.CurrentTour.slots.get(0);
        assertEquals(first.getLongDescription(), text(request, R.id.selectedSlot));
        assertEquals("1", text(request, R.id.bookingPeople));
        // Seven Add clicks from 1 are expected to stop at 6, and six Remove clicks to stop at 1,
        // so the count is held within both ends.
        for (int i = 0; i < 7; i++) {
            request.findViewById(R.id.btnAddAdult).performClick();
        }
        assertEquals("6", text(request, R.id.bookingPeople));
        for (int i = 0; i < 6; i++) {
            request.findViewById(R.id.btnRemoveAdult).performClick();
        }
        assertEquals("1", text(request, R.id.bookingPeople));
        request.findViewById(R.id.btnAddAdult).performClick();

        request.findViewById(R.id.selectedSlot).performClick();
        SelectSlotActivity select = Robolectric.buildActivity(SelectSlotActivity.class, nextStarted(request)).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.slots);
        assertEquals(5, grid.getAdapter().getCount());
        // The first cell, the slot chosen so far, is expected to carry the theme_accent_1
        // background.
        assertTrue(grid.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals(select.getResources().getColor(R.color.theme_accent_1), ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        // Picking a cell finishes the picker. Robolectric does not return to the request screen by
        // itself, so the controller's pause and resume play that return.
        shadowOf(grid).performItemClick(2);
        assertTrue(select.isFinishing());
        controller.pause().resume();
        Slot third = Globals.CurrentTour.slots.get(2);
        assertEquals(third.getLongDescription(), text(request, R.id.selectedSlot));
        // With the third slot chosen, the count of 2 falls to 1, the one seat that slot has left.
        assertEquals("1", text(request, R.id.bookingPeople));

        request.findViewById(R.id.btnRequestBooking).performClick();
        // Uses peek, so the intent stays queued for the assertion below.
        waitFor("the main screen", () -> shadowOf(request).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(request).getComponent().getClassName());
        assertEquals(0, slots("t7").slots.get(2).available);
    }

    @Test
    public void aTourWithoutSlotsOrWithAFullSlotKeepsTheButtonOff() {
        signIn();
        BookingRequestActivity request = openRequest("t6").get();
        // t6 is expected to have no slots: the count shows 0 and the button stays off.
        waitFor("the answer", () -> text(request, R.id.selectedSlot).equals("No slots available"));
        assertEquals("0", text(request, R.id.bookingPeople));
        assertFalse(request.btnRequestBooking.isEnabled());

        // Takes all 6 seats of t7's first slot, the one the screen picks first. The wait ends once
        // the loading text has been replaced.
        bookOnServer(slots("t7").slots.get(0)._id, 6);
        BookingRequestActivity full = openRequest("t7").get();
        waitFor("the slots", () -> !text(full, R.id.selectedSlot).equals("Loading slots..."));
        assertEquals("0", text(full, R.id.bookingPeople));
        assertFalse(full.btnRequestBooking.isEnabled());
    }

    @Test
    public void myBookingsListTheRequest() {
        book();
        MainActivity main = ProfileJobsTest.openTab(3).get();
        ProfileJobsTest.section(main, "My bookings").performClick();
        BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class, nextStarted(main)).setup().get();
        GridView grid = (GridView) bookings.findViewById(R.id.itemsview);
        // Only the booking made by book() exists, so one row is expected; its slot date is that of
        // t7's first slot.
        waitFor("the bookings", () -> grid.getAdapter().getCount() == 1);
        View row = grid.getChildAt(0);
        assertEquals("Porto Cooking Class", ((TextView) row.findViewById(R.id.bookingTitle)).getText().toString());
        assertEquals("pending", ((TextView) row.findViewById(R.id.bookingStatus)).getText().toString());
        assertEquals(Globals.CurrentTour.slots.get(0).getLongDescription(), ((TextView) row.findViewById(R.id.bookingSlotDate)).getText().toString());
        assertEquals("Updated just now", ((TextView) row.findViewById(R.id.bookingUpdateDate)).getText().toString());

        ImageView ownerPic = (ImageView) row.findViewById(R.id.tourOwnerPic);
        waitFor("the owner's picture", () -> ownerPic.getDrawable() != null);
        BookingsAdapter adapter = (BookingsAdapter) grid.getAdapter();
        // Clears the owner's picture and binds the same row again as the convertView, to check
        // that a reused row drops the old picture rather than keeping it.
        adapter.getItem(0).tour.owner.user_pic = null;
        adapter.getView(0, row, grid);
        assertNull(ownerPic.getDrawable());
    }

    @Test
    public void bookingsAndNotificationsStopTheirSpinnerWithoutNetworkAndDropALateAnswer() throws Exception {
        signIn();
        // The screen is created and destroyed while the server object is held, so its answer only
        // arrives during settle(), after the screen is gone. Anything that answer throws surfaces
        // there and fails the test.
        synchronized (server) {
            // The stand-in answers only once the screen is left.
            Robolectric.buildActivity(NotificationsActivity.class).setup().pause().stop().destroy();
        }
        settle();

        // With nothing on the port, both screens' calls fail, and each must still turn its refresh
        // spinner off.
        withoutApi(null, null, () -> {
            NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
            BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class).setup().get();
            waitFor("the spinners to stop", () -> !((SwipeRefreshLayout) notifications.findViewById(R.id.swipe_container)).isRefreshing()
                    && !((SwipeRefreshLayout) bookings.findViewById(R.id.swipe_container)).isRefreshing());
        });
    }

    @Test
    public void notificationsShowUnreadHighlightedThenMarkThemRead() {
        book();
        MainActivity main = ProfileJobsTest.openTab(3).get();
        ProfileJobsTest.section(main, "Notifications").performClick();
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class, nextStarted(main)).setup().get();
        GridView grid = (GridView) notifications.findViewById(R.id.itemsview);
        // book() is expected to leave two notifications, newest first; the unread one shows the
        // colour checked below.
        waitFor("the notifications", () -> grid.getAdapter().getCount() == 2);
        View newest = grid.getChildAt(0);
        assertEquals("Your request for Porto Cooking Class (2 people) was sent to Marta Ruiz.",
                ((TextView) newest.findViewById(R.id.notificationMessage)).getText().toString());
        assertEquals(0xFFFEFAE2, ((ColorDrawable) newest.getBackground()).getColor());

        final ResponseNotifications[] after = new ResponseNotifications[1];
        // Each pass sends a fresh request and checks the last answer received. The wait ends once
        // the server reports both notifications read after the screen showed them.
        waitFor("all read", () -> {
            Core.getApiClient().getUserNotifications(30, null, new Callback<ResponseNotifications>() {
                @Override
                public void success(ResponseNotifications r, Response response) {
                    after[0] = r;
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            return after[0] != null && after[0].notifications.get(0).unread == 0 && after[0].notifications.get(1).unread == 0;
        });
    }
}
