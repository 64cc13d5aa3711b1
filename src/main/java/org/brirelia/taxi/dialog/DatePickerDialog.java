/*
 * Wraps the platform date picker in a support DialogFragment that opens on today's date and passes
 * the chosen date to its target fragment. The caller must set a target fragment that implements
 * OnDatePickListener before showing the dialog.
 */
package org.brirelia.taxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {


    public interface OnDatePickListener {
        void onDatePicked(int year, int month, int day);
    }

    public static final String TAG = DatePickerDialog.class.getSimpleName();

    private OnDatePickListener mOnDatePickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, the same scheme onDateSet reports, so March arrives as 2.
        int month = c.get(Calendar.MONTH);
        return new android.app.DatePickerDialog(getActivity(), 0, this, year, month, day);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target of another type throws ClassCastException here, and having no target leaves the
        // listener null.
        mOnDatePickListener = (OnDatePickListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnDatePickListener = null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mOnDatePickListener.onDatePicked(year, month, day);
    }
}
