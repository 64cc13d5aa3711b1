/*
 * Search text field with a search icon on the left and a clear icon on the right that appears only
 * while the field holds text. A touch on the clear icon area, when the icon is shown and the
 * finger lifts, empties the field. Other touches go to the OpenDetailsFilter callback, if one is
 * set. A text watcher redraws the icons after each change, so the icon follows the field's
 * content.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.brirelia.R;

public class SearchEditText extends EditText {

    private static final int MAX_LENGTH = 55;


    /**
     * Clear icon; its intrinsic size also sets the field height and the bounds of both icons.
     */
    public final Drawable x = getResources().getDrawable(R.drawable.ic_action_cancel);

    public final Drawable searchIcon = getResources().getDrawable(android.R.drawable.ic_search_category_default);

    /**
     * The mode and side strings pick the branches below; with "editing" and "right", the clear
     * icon is on the right and shows only when the text is not empty.
     */
    public final String viewMode = "editing";
    public final String viewSide = "right";

    private OpenDetailsFilter openDetailsView;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { }
        String DataCenters = "";
        // Compound drawables are drawn only with bounds set, which is why both icons get explicit
        // bounds before use.
        setHeight(x.getIntrinsicHeight());
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        Drawable crossICON = null;
        if (viewMode.equals("never")) { crossICON = null; }
        if (viewMode.equals("always")) { crossICON = x; }
        // DataCenters is empty, so under "editing" the field starts without a clear icon.
        if (viewMode.equals("editing")) { if(!DataCenters.equals("")) { crossICON = x; } else { crossICON = null; } }
        if (viewMode.equals("unlessEditing")) { if(DataCenters.equals("")) { crossICON = x; } else { crossICON = null; } }
        searchIcon.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        setCompoundDrawables(searchIcon, null, !viewSide.equals("right") ? null : crossICON, null);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Slot 2 is the right-hand compound drawable; if no clear icon is shown, every
                // touch opens the details view.
                if (SearchEditText.this.getCompoundDrawables()[viewSide.equals("left") ? 0 : 2] == null) { if (openDetailsView != null) openDetailsView.openDetailsView(); return false;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    if (openDetailsView != null) openDetailsView.openDetailsView();
                    return false;
                }
                // The hit area is the strip one icon wide inside the padding, for example with
                // width 500, right padding 10 and a 48-pixel icon, a lift at x > 442 clears the
                // field.
                if (viewSide.equals("left") && event.getX() < getPaddingLeft() + x.getIntrinsicWidth() ||
                        viewSide.equals("right") && event.getX() > getWidth() - getPaddingRight() - x.getIntrinsicWidth()){
                    Drawable crossIcon = null;
                    if (viewMode.equals("never")) { crossIcon = null; }
                    if (viewMode.equals("always")) { crossIcon = x; }
                    if (viewMode.equals("editing")) { crossIcon = null; }
                    if (viewMode.equals("unlessEditing")) { crossIcon = x; }
                    // Clearing the text also fires onTextChanged, which sets the icons again from
                    // the now empty text.
                    SearchEditText.this.setText("");
                    SearchEditText.this.setCompoundDrawables(searchIcon, null, !viewSide.equals("right") ? null : crossIcon, null);
                }
                // Returning false lets the EditText handle the touch as usual, for cursor
                // placement and focus.
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable crossICON = null;
                if (viewMode.equals("never")) { crossICON = null; }
                if (viewMode.equals("always")) { crossICON = x; }
                // Reads the full current text, not only the changed part, to decide if the clear
                // icon shows.
                if (viewMode.equals("editing")) { if(!SearchEditText.this.getText().toString().equals("")) { crossICON = x; } else { crossICON = null; } }
                if (viewMode.equals("unlessEditing")) { if(SearchEditText.this.getText().toString().equals("")) { crossICON = x;; } else { crossICON = null; } }
                SearchEditText.this.setCompoundDrawables(searchIcon, null, !viewSide.equals("right") ? null : crossICON , null);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    public OpenDetailsFilter getOpenDetailsView() {
        return openDetailsView;
    }

    public void setOpenDetailsView(OpenDetailsFilter openDetailsView) {
        this.openDetailsView = openDetailsView;
    }

    /**
     * Set through setOpenDetailsView; when it is null, touches do nothing beyond normal editing.
     */
    public interface OpenDetailsFilter {
        void openDetailsView();
    }
}
