/*
 * Callbacks for a location dialog: either the edited status values or a chosen location string.
 */
package org.brirelia.activities.event.checkin.dialog;

public interface LocationDialogListener {
    void  onFinishEditDialog(String status, String info, String whatUWontToNet);
    void  onChoiceLocation(String location);

}
