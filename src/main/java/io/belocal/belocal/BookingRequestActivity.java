/*
 * Lets the user build a booking request for the tour in Globals.CurrentTour. onCreate puts a fresh
 * Booking in Globals.CurrentBookingRequest, loads the tour's slots and preselects the first one.
 * setSelectedSlotText, the add and remove handlers and updateRequestButtonStatus keep the people
 * count within the selected slot's available seats. The request button is enabled only when slot
 * and count form a valid pair. onResume re-reads the slot from that shared booking object, so a
 * slot set on it while another screen was on top is shown and clamped on return.
 */
package io.belocal.belocal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseSlot;
import io.belocal.belocal.api.ResponseSlots;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Booking;
import io.belocal.belocal.models.Tour;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookingRequestActivity extends ActionBarActivity {

    Tour tour;
    Booking bookingRequest;
    Button btnRequestBooking;

    TextView peopleNumber;
    TextView selectedSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_request);
        this.overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tour = Globals.CurrentTour;
        // A new Booking replaces any earlier request in Globals each time this screen is created.
        // The local field and the global point to the same object.
        Globals.CurrentBookingRequest = new Booking();
        bookingRequest = Globals.CurrentBookingRequest;
        bookingRequest.tour = tour;
        // Starts at one person. The count is clamped later, once a slot is known.
        bookingRequest.people = 1;

        btnRequestBooking = (Button) findViewById(R.id.btnRequestBooking);
        selectedSlot = (TextView) findViewById(R.id.selectedSlot);
        peopleNumber = (TextView) findViewById(R.id.bookingPeople);

        // Stays disabled until slots arrive, because onRequestBookingClick reads slot._id and the
        // slot is still null here.
        btnRequestBooking.setEnabled(false);
        selectedSlot.setText("Loading slots...");

        setPeopleNumberText();

        Core.Current().getApiClient().getTourSlots(
                tour._id,
                50,
                new Callback<ResponseSlots>() {
                    @Override
                    public void success(ResponseSlots responseSlots, Response response) {
                        // Replaces the tour's slot list in place rather than assigning a new list,
                        // so anything else holding tour.slots sees the loaded slots.
                        tour.slots.clear();
                        tour.slots.addAll(responseSlots.slots);
                        // An empty result sets people to 0, which keeps the button disabled
                        // because updateRequestButtonStatus requires people > 0.
                        if (tour.slots.size() > 0){
                            bookingRequest.slot = tour.slots.get(0);
                            setSelectedSlotText();
                        }else{
                            selectedSlot.setText("No slots available");
                            bookingRequest.people = 0;
                            setPeopleNumberText();
                        }
                        updateRequestButtonStatus();
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // On failure the button stays disabled from onCreate and the people count
                        // is left as it was.
                        selectedSlot.setText("Cannot load");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result=true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Clamps people to the selected slot's capacity. For example, people 3 with available 2 gives
     * 2, and available 0 gives 0. With no slot, people resets to 1. The people text follows.
     */
    public void setSelectedSlotText(){
        if (bookingRequest.slot != null){
            selectedSlot.setText(bookingRequest.slot.getLongDescription());
            if (bookingRequest.slot.available == 0){
                bookingRequest.people = 0;
            }else if (bookingRequest.slot.available < bookingRequest.people){
                bookingRequest.people = bookingRequest.slot.available;
            }
        }else{
            bookingRequest.people = 1;
        }
        // Runs in both branches, so the displayed count always matches the clamped value.
        setPeopleNumberText();
    }

    public void setPeopleNumberText(){
        peopleNumber.setText("" + bookingRequest.people);
    }

    public void onSelectedSlotClick(View v){
        Intent selectSlotActivity = new Intent(getApplicationContext(), SelectSlotActivity.class);
        startActivity(selectSlotActivity);
    }

    /**
     * Increments only while below slot.available. For example, available 3 and people 3 stays at
     * 3. With no slot selected, nothing changes.
     */
    public void onAddAdultClick(View v){
        if (bookingRequest.slot != null && bookingRequest.people < bookingRequest.slot.available){
            bookingRequest.people++;
        }
        setPeopleNumberText();
        updateRequestButtonStatus();
    }

    public void onRemoveAdultClick(View v){
        // Floor of one person. A count of 0, set when a slot has no seats, cannot be decremented
        // and only rises through onAddAdultClick if seats exist.
        if (bookingRequest.people > 1){
            bookingRequest.people--;
            setPeopleNumberText();
            updateRequestButtonStatus();
        }
    }

    public void updateRequestButtonStatus(){
        // For example, available 2 and people 2 enables the button, while people 0 or a null slot
        // disables it.
        if (bookingRequest.slot != null && bookingRequest.people > 0 && bookingRequest.slot.available >= bookingRequest.people){
            btnRequestBooking.setEnabled(true);
        }else{
            btnRequestBooking.setEnabled(false);
        }
    }

    public void onRequestBookingClick(View v){
        // Disabled before the call so repeated taps cannot send the request twice. It is
        // re-enabled only on failure.
        btnRequestBooking.setEnabled(false);
        Core.Current().getApiClient().createBooking(
                bookingRequest.slot._id,
                bookingRequest.people,
                new Callback<ResponseSlot>() {
                    @Override
                    public void success(ResponseSlot responseSlot, Response response) {
                        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                        mainActivity.putExtra("view_to_show", 2);
                        // These flags clear the existing task, so MainActivity starts as its only
                        // activity and this screen is removed from the back stack.
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivity);
                        finishActivity(0);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        btnRequestBooking.setEnabled(true);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. At that point slot is still null, so this only
        // resets people to 1 and leaves the "Loading slots..." text in place.
        setSelectedSlotText();
        updateRequestButtonStatus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation mirrors the slide-in set in onCreate.
        this.overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

}
