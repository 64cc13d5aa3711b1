/*
 * Removes the clicked comma-terminated chip from a chip text field, using the cursor position to
 * find it. The handler finds the comma that ends that chip and the comma before it, cuts that
 * span, then clears the field and rebuilds the remaining chips through GeneralFunctions.setChips.
 */
package com.eltevio.androidchipbubbletext;

import android.content.Context;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

public class ChioBubbleOnClickListner implements View.OnClickListener {
    private MultiAutoCompleteTextView autoCompleteTextView;

    private Context context;

    private ChipPropery chipPropery;

	public ChioBubbleOnClickListner(Context context, MultiAutoCompleteTextView autoCompleteTextView, ChipPropery chipPropery) {
        this.autoCompleteTextView = autoCompleteTextView;

        this.context = context;
        this.chipPropery = chipPropery;
    }

    @Override
    public void onClick(View v) {
        int i = autoCompleteTextView.getSelectionStart();
        String temp = autoCompleteTextView.getText().toString();
        // If the cursor sits just before a comma, it steps onto it so that comma ends the chip; in
        // "ab,cd," a cursor at 4 moves to 5.
        if(i>0&&i<temp.length()&&(i+1)>0&&(i+1)<temp.length())
        if( temp.charAt(i+1)==',')i++;
        boolean found=false;
        int end=0,start=0;
        // A cursor at 0 or at the end selects no chip and is moved to the end.
        if(i>0&&i<temp.length()) {
            if ( temp.charAt(i)==',') {
                end = i;
                found = true;
                // Walks back to just after the previous comma, or to 0 for the first chip; with
                // end 5 in "ab,cd," start becomes 3.
                for (; i >= 0 && i < temp.length(); i--) {
                    if (i - 1 < 0) {
                        start = 0;
                        break;
                    }
                    if (temp.charAt(i - 1) == ',') {
                        start = i;
                        break;
                    }

                }
            } else {

                autoCompleteTextView.setSelection(autoCompleteTextView.length());

            }

        }else {
            autoCompleteTextView.setSelection(autoCompleteTextView.length());
        }

       if(found) {
            StringBuilder sb = new StringBuilder(temp);
            // end + 1 also drops the closing comma, so "ab,cd," becomes "ab,".
            sb.replace(start, end + 1, "");
            String updatedValue = sb.toString();
            if(updatedValue.length()>0&&updatedValue.charAt(updatedValue.length() - 1)!=',')updatedValue = updatedValue + ",";

            CharSequence c = updatedValue;
            // The field is refilled only when text remains, so removing the last chip leaves it
            // blank.
            autoCompleteTextView.setText("");
            if (c.toString().length() > 0) {
                GeneralFunctions.setChips(context,c,autoCompleteTextView,chipPropery);
            }
        }
        
    }

}
