/*
 * Text watcher that puts a dot into an entry field as the user types, and removes it again on
 * backspace. Typing a third or a sixth character puts a dot before it, so "123" becomes "12.3".
 * Deleting at index 3 or 6 also drops the character before it.
 */
package org.brirelia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TimeWatcher implements TextWatcher {


    private EditText timeView;

    public TimeWatcher(EditText view) {
        this.timeView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A single character removed at index 6 leaves the text ending in a dot, for example
        // "12.34.5" becomes "12.34.", which is then cut to "12.34".
        if (start == 6 && count == 0 && before == 1) {
            updateRemovedText(charSequence);
        }
        if (start == 3 && count == 0 && before == 1) {
            updateRemovedText(charSequence);
        }
        // A single character typed at index 5 or index 2 is moved after a new dot, for example
        // "12.345" becomes "12.34.5".
        if (start == 5 && count == 1 && before == 0) {
            updateAddedText(charSequence);
        }

        if (start == 2 && count == 1 && before == 0) {
            updateAddedText(charSequence);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Resetting the text from inside the watcher fires it again as a whole-text replace starting
     * at 0, which matches none of the cases above, so it does not loop.
     */
    private void updateAddedText(CharSequence newText) {
        if (timeView != null) {
            int charLength = newText.length();
            // One more than the old length, which is the length of the new text with its added
            // dot, so the cursor ends up last.
            charLength++;
            String fp = newText.subSequence(0, newText.length() - 1).toString();
            String sp = newText.subSequence(newText.length() - 1, newText.length()).toString();
            StringBuffer stringBuffer = new StringBuffer("");
            stringBuffer.append(fp).append(".").append(sp);
            timeView.setText(stringBuffer.toString());
            timeView.setSelection(charLength);
        }
    }

    /**
     * Drops the last character of the text after the deletion and puts the cursor at the new end.
     */
    private void updateRemovedText(CharSequence newText) {
        if (timeView != null) {
            int pos = newText.length() - 1;
            timeView.setText(newText.subSequence(0, pos));
            timeView.setSelection(pos);
        }
    }
}
