/*
 * Holds a check-in and check-out pair as epoch milliseconds and lets the user edit it before
 * handing it on. onCreateDialog loads the pair from saved state or arguments, repairs a check-out
 * that is not after check-in, and builds the view. The date labels open a picker through pickDate,
 * which updates the fields and redraws them with showDates. The positive button runs confirm,
 * which validates through HotelDatesCheck.firstError and either shows the error in place or passes
 * the dates to the listener and dismisses. onSaveInstanceState writes the current fields back
 * under the argument keys, so edits survive recreation.
 */
package org.brirelia.hotels.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.brirelia.R;
import org.brirelia.hotels.CheckinLitener;
import org.brirelia.hotels.validation.HotelsDatesValidator;

/**
 * Asks for the dates of a hotel check-in. Arguments "inDate" and "outDate" (epoch milliseconds)
 * are the dates shown first. "Check in" checks the dates with HotelsDatesValidator and hands them
 * to the listener; "Cancel", back or a tap outside call the cancel listener.
 */
public class CheckinDialog extends DialogFragment {

    private static final String KEY_IN_DATE = "inDate";
    private static final String KEY_OUT_DATE = "outDate";
    /**
     * One shared formatter with weekday, day, short month and four-digit year, using the default
     * locale as it stood when the class loaded.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());

    private CheckinLitener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private long inDate;
    private long outDate;
    private TextView tvInDate;
    private TextView tvOutDate;
    private TextView tvError;

    public static CheckinDialog newInstance(Bundle args) {
        CheckinDialog dialog = new CheckinDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CheckinLitener listener) {
        this.listener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over arguments, so dates picked before a rotation are not replaced by
        // the initial ones; both bundles use the same keys.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        long now = System.currentTimeMillis();
        inDate = source != null ? source.getLong(KEY_IN_DATE, now) : now;
        // A missing check-out reads as 0, which the next check always moves past check-in.
        outDate = source != null ? source.getLong(KEY_OUT_DATE, 0L) : 0L;
        // A stay of zero or negative length becomes one day, for example check-in t with check-out
        // 0 gives check-out t + MILIS_IN_DAY.
        if (outDate <= inDate) {
            outDate = inDate + HotelsDatesValidator.MILIS_IN_DAY;
        }

        // The parent is null because the AlertDialog supplies the container for this view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_checkin_dialog, null);
        tvInDate = (TextView) view.findViewById(R.id.tvCheckinInDate);
        tvOutDate = (TextView) view.findViewById(R.id.tvCheckinOutDate);
        tvError = (TextView) view.findViewById(R.id.tvCheckinError);
        tvInDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        tvOutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        showDates();

        // Both buttons get null listeners here; their real click handlers are attached in onShow,
        // after the buttons exist.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hotel_checkin_title)
                .setView(view)
                .setPositiveButton(R.string.hotel_checkin_button, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Set here rather than in the builder, so a wrong date keeps the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
                // Routing Cancel through cancel() rather than the default dismiss makes it reach
                // onCancel, and so the cancel listener, just as back and outside taps do.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_IN_DATE, inDate);
        outState.putLong(KEY_OUT_DATE, outDate);
    }

    /**
     * Every kind of cancel arrives here: back, a tap outside, and the Cancel button through
     * cancel().
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    private void cancel() {
        if (getDialog() != null) {
            // cancel() runs onCancel, which tells the cancel listener.
            getDialog().cancel();
        }
    }

    /**
     * On a broken rule the message stays visible and the dialog stays open. Otherwise the
     * listener, if any, gets the dates before the dialog is dismissed.
     */
    private void confirm() {
        int error = HotelDatesCheck.firstError(inDate, outDate);
        if (error != 0) {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
            return;
        }
        if (listener != null) {
            listener.onCheckin(inDate, outDate);
        }
        dismiss();
    }

    /**
     * Hiding the error on each redraw clears a message that no longer matches the newly picked
     * dates.
     */
    private void showDates() {
        tvInDate.setText(DATE_FORMAT.format(new Date(inDate)));
        tvOutDate.setText(DATE_FORMAT.format(new Date(outDate)));
        tvError.setVisibility(View.GONE);
    }

    /**
     * The picker opens on the current value. set(year, month, day) leaves the time of day of the
     * old value in place, so the stored milliseconds keep that time.
     */
    private void pickDate(final boolean isInDate) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(isInDate ? inDate : outDate);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (isInDate) {
                    // The length of the stay is taken before check-in changes. With check-in on
                    // day 10 and check-out on day 13 (3 days), moving check-in to day 15 gives
                    // check-out on day 18. A stay shorter than a day is widened to one day, and a
                    // moved check-out is not adjusted, since confirm reports any bad order.
                    long stay = outDate - inDate;
                    inDate = calendar.getTimeInMillis();
                    // The stay keeps its length when the check-in day moves past the check-out.
                    if (outDate <= inDate) {
                        outDate = inDate + Math.max(stay, HotelsDatesValidator.MILIS_IN_DAY);
                    }
                } else {
                    outDate = calendar.getTimeInMillis();
                }
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
