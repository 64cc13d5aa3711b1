/*
 * Alert dialog built on a location layout. Its positive button has an empty handler, so pressing
 * it only closes the dialog. Its cancel button reports three nulls to the target fragment set by
 * newInstance, which CheckinDialogListener is cast from. Pressing DONE in an editor notifies the
 * parent fragment instead and then dismisses. The cancel listener must be set before the dialog is
 * built.
 */
package org.brirelia.activities.event.checkin.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.brirelia.R;

public class LocationDialog extends DialogFragment implements TextView.OnEditorActionListener {
    /**
     * 1002 differs from the check-in dialog's 1001, so the two target links carry distinct request
     * codes.
     */
    public static final int REQUEST_CODE = 1002;

    private EditText mEditText;

    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * The listener must be a fragment; it becomes the target that the cancel path reports to.
     */
    public static LocationDialog newInstance(CheckinDialogListener checkinListener){
        LocationDialog ld = new LocationDialog();
        ld.setTargetFragment((Fragment) checkinListener, REQUEST_CODE);
        return ld;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.locatioon_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(getString(R.string.title_location_dialog))
                .setPositiveButton(getResources().getString(R.string.join), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // This is the only button that reports anything. It passes null for all three
                    // values.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CheckinDialogListener)getTargetFragment()).onFinishEditDialog(null, null, null);
                    }
                })
                .setOnCancelListener(onCancelListener)
                .create();
        return dialog;
    }

    /**
     * Only IME_ACTION_DONE is handled. The parent fragment gets the editor text with empty extras
     * if it implements the listener, and the dialog closes even when it does not.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof CheckinDialogListener) {
                ((CheckinDialogListener) fragment).onFinishEditDialog(mEditText.getText().toString(), "", "");
            }
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * This has no effect once onCreateDialog has built the dialog, because the builder copies the
     * field at creation.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
