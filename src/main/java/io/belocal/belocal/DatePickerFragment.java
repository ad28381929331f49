/*
 * Shows a date dialog preset to today and passes the picked date on through OnDateListener.
 * setListener must be called before the user picks, or the choice is dropped.
 */
package io.belocal.belocal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog that opens on today and hands the picked date (month zero-based) to its
 * listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnDateListener listener;

    public void setListener(OnDateListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value goes in
        // unchanged.
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The listener is a plain field that is not saved, so after the dialog is recreated it is
        // null and the date is ignored.
        if (listener != null) {
            listener.onDateSet(year, month, day);
        }
    }

    public interface OnDateListener {
        void onDateSet(int year, int month, int day);
    }
}
