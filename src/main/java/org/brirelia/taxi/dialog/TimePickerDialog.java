/*
 * Shows the platform time picker and forwards the chosen hour and minute to the fragment that
 * opened it; the listener is fetched in onAttach, cleared in onDetach and called from onTimeSet.
 */
package org.brirelia.taxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker preset to the current time. Whoever shows it must call setTargetFragment with a
 * fragment implementing OnTimePickedListener.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    public interface OnTimePickedListener {
        /**
         * hourOfDay runs from 0 to 23.
         */
        void timePicked(int hourOfDay, int minute);
    }

    public static final String TAG = TimePickerDialog.class.getSimpleName();

    private OnTimePickedListener mOnTimePickedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read when the dialog is built, so the preset is the time at that moment in the device's
        // default time zone.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The 12/24-hour layout follows the device setting.
        return new android.app.TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        // With no target fragment set, the cast of null succeeds and the listener stays null, so a
        // picked time is then dropped in onTimeSet.
        super.onAttach(context);
        // Throws ClassCastException if the target fragment does not implement the listener.
        mOnTimePickedListener = (OnTimePickedListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the detached dialog from holding on to the target fragment.
        mOnTimePickedListener = null;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (mOnTimePickedListener != null) {
            mOnTimePickedListener.timePicked(hourOfDay, minute);
        }
    }
}
