/*
 * Caches the five text views of one train list row, so an adapter can fill them without calling
 * findViewById for every bind. Build one instance per inflated row and keep it with that row.
 */
package org.brirelia.holders;

import android.view.View;
import android.widget.TextView;

import org.brirelia.R;

/**
 * The text views of one row of the legacy train list (layout item_list_train), looked up once
 * from the row view.
 */
public class ViewHolderTrain {

    public final TextView textViewItemTrainNumber;
    public final TextView textViewItemTrainName;
    public final TextView textViewItemTrainDepart;
    public final TextView textViewItemTrainArrive;
    public final TextView textViewItemTrainCountTotal;

    /**
     * The row must come from item_list_train or a layout with the same ids; a missing id leaves
     * that field null, and the first setText on it throws.
     */
    public ViewHolderTrain(View row) {
        textViewItemTrainNumber = (TextView) row.findViewById(R.id.textViewItemTrainNumber);
        textViewItemTrainName = (TextView) row.findViewById(R.id.textViewItemTrainName);
        textViewItemTrainDepart = (TextView) row.findViewById(R.id.textViewItemTrainDepart);
        textViewItemTrainArrive = (TextView) row.findViewById(R.id.textViewItemTrainArrive);
        textViewItemTrainCountTotal = (TextView) row.findViewById(R.id.textViewItemTrainCountTotal);
    }
}
