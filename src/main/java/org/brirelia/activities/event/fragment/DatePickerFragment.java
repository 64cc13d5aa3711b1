/*
 * Shows the platform's date dialog on the timestamp passed in and sends the chosen day on to an
 * app-level listener. onCreateDialog and onDateSet both rebuild the starting calendar from the
 * arguments, so the picked date keeps the same time of day.
 */
package org.brirelia.activities.event.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog. It opens on the timestamp in the "date" argument (milliseconds; now when
 * absent) and reports the picked day as milliseconds: the opening timestamp moved to that day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_DATE = "date";

    /**
     * Receives the picked date in milliseconds.
     */
    public interface OnDateSetListener {
        void onDateSet(long date);
    }

    /**
     * Kept only in this field and not in the arguments, so a dialog recreated by the system
     * reports nothing until the listener is set again.
     */
    private OnDateSetListener dateSetListener;

    public void setDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getStartCalendar();
        return new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = getStartCalendar();
        // Only year, month and day change: opening at 14:30 on 3 May and picking 10 June reports
        // 14:30 on 10 June. The month is zero-based in both the dialog and Calendar.
        calendar.set(year, month, dayOfMonth);
        if (dateSetListener != null) {
            dateSetListener.onDateSet(calendar.getTimeInMillis());
        }
    }

    private Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_DATE)) {
            calendar.setTimeInMillis(args.getLong(ARG_DATE));
        }
        return calendar;
    }
}
