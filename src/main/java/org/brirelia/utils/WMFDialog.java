/*
 * Builds and shows a modal alert dialog at once from the constructor, and reports the chosen
 * button through a Handler. Each button sends an empty message whose what field is one of the
 * dlgResult codes. The dialog cannot be cancelled with back or an outside touch, so it closes only
 * through its buttons.
 */
package org.brirelia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

public class WMFDialog {

    /**
     * Dialog types passed to the constructor; any other value adds no buttons at all.
     */
    public static final int dlgTypeOk = 10;
    public static final int dlgTypeYesNo = 11;
    public static final int dlgTypeYesNoCancel = 12;

    /**
     * Result codes sent as the message's what value to the response handler.
     */
    public static final int dlgResultOk = 0;
    public static final int dlgResultYes = 1;
    public static final int dlgResultNo = 2;
    public static final int dlgResultCancel = 3;

    private Handler mResponseHandler;
    private AlertDialog.Builder mDialogBuilder;

    public WMFDialog(Activity parent, Handler reponseHandler, String title, String message, int dialogType) {

        mResponseHandler = reponseHandler;

        mDialogBuilder = new AlertDialog.Builder(parent);
        mDialogBuilder.setCancelable(false);

        mDialogBuilder.setTitle(title);
        mDialogBuilder.setIcon(android.R.drawable.ic_dialog_email);

        mDialogBuilder.setMessage(message);

        switch(dialogType) {
            case dlgTypeOk:
                mDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResponseHandler.sendEmptyMessage(dlgResultOk);
                    }
                });
                break;
            case dlgTypeYesNo:
            // Both Yes/No types fall through to the same Yes and No buttons, and the Cancel check
            // below adds the third button only for YesNoCancel.
            case dlgTypeYesNoCancel:
                mDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResponseHandler.sendEmptyMessage(dlgResultYes);
                    }
                });
                mDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResponseHandler.sendEmptyMessage(dlgResultNo);
                    }
                });

            // Cancel uses the neutral slot.
            if (dialogType == dlgTypeYesNoCancel) {
                mDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResponseHandler.sendEmptyMessage(dlgResultCancel);
                    }
                });
            }
        }

        mDialogBuilder.show();

    }
}
