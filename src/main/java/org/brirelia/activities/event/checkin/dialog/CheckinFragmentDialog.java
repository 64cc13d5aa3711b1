/*
 * Shows an alert dialog where the user fills in info and interests fields. On the positive button
 * it reports a combined status together with both parts to the target fragment. The cancel button
 * reports three nulls to the same target. newInstance must be used to create the dialog, because
 * it installs the target fragment that both buttons cast to CheckinDialogListener. The
 * editor-action path reports to the parent fragment instead of the target.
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

public class CheckinFragmentDialog extends DialogFragment implements TextView.OnEditorActionListener {
    public static final int REQUEST_CODE = 1001;

    private EditText mEditText;

    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * The cast requires the listener to be a Fragment as well, or a ClassCastException is thrown
     * here. REQUEST_CODE 1001 tags the target link.
     */
    public static CheckinFragmentDialog newInstance(CheckinDialogListener checkinListener){
        CheckinFragmentDialog cfd = new CheckinFragmentDialog();
        cfd.setTargetFragment((Fragment)checkinListener, REQUEST_CODE);
        return cfd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null root because the AlertDialog becomes its parent
        // through setView.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_checkin_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle("Write your status!")
                .setPositiveButton(getResources().getString(R.string.join), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                       // The final view is captured so that the handler reads the fields of this
                       // same inflated layout.
                       checkinOnEvent(view);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Reporting all three values as null lets the target tell a cancelled dialog
                    // from a submitted one.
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
     * Builds the status as info, then a newline, then interests. For example "Designer" and
     * "Hiking" give "Designer\nHiking", with "Designer" and "Hiking" passed separately. Two empty
     * fields give "\n".
     */
    private void checkinOnEvent(View view){
        TextView infoView = (TextView) view.findViewById(R.id.txt_your_info);
        String info = infoView.getText().toString();
        TextView interestsView = (TextView) view.findViewById(R.id.txt_your_interests);
        String interest = interestsView.getText().toString();
        StringBuffer stringBuffer = new StringBuffer(info);
        stringBuffer.append("\n").append(interest);
        ((CheckinDialogListener) getTargetFragment()).onFinishEditDialog(stringBuffer.toString(), info, interest);
    }

    /**
     * On DONE, the parent fragment is notified only if it implements the listener, with empty info
     * and interest strings. The dialog is dismissed either way, and returning true consumes the
     * action. Any other action returns false so the default handling runs.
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
     * The listener only takes effect if it is set before onCreateDialog runs, because the builder
     * reads the field at that point.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
