/*
 * Wraps a white-text CheckBox in a FrameLayout with 8dp side padding, centred vertically, for use
 * as a custom action-bar view. Callers listen for changes and set the state through the two
 * methods, which pass straight through to the inner box.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import org.brirelia.R;

/**
 * The "I'm here" check box shown in the action bar of the hotel details: checked while the user
 * is checked in to the hotel.
 */
public class CheckinBox extends FrameLayout {

    private final CheckBox checkBox;

    public CheckinBox(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.hotel_checkin_box);
        checkBox.setTextColor(Color.WHITE);
        // 8dp converted to pixels for this screen's density, e.g. 16px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    /**
     * The listener hears every change of the box, by the user or by setChecked.
     */
    public void setChackedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Setting the state the box already has fires no callback, while a real change does; to keep
     * the first setChecked silent, call it before setting the listener.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
