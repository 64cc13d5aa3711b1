/*
 * Callback that a check-in dialog uses to hand the entered status and its two parts back to its
 * owner.
 */
package org.brirelia.activities.event.checkin.dialog;

public interface CheckinDialogListener {
    void  onFinishEditDialog(String status, String info, String whatUWontToNet);
}
