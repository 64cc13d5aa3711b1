/*
 * Fills the row with circular UserViewer seat holders sized for the measured width. It adds all
 * but the last holder, then turns the last one into a side view that counts the people beyond the
 * shown places. availableViewCount (from onMeasure) and totalPeople (from setTotalPeople) in
 * ProfileLinearLayout drive both steps, so both must be set before loadViewPlaceholders runs.
 */
package org.brirelia.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

public class PeopleLinearLayout extends ProfileLinearLayout {
    private int sizeView = (int) getResources().getDimension(R.dimen.default_plus_circle_size);
    private int viewMargin = (int) getResources().getDimension(R.dimen.divider_width);

    public PeopleLinearLayout(Context context) {
        super(context);
    }

    public PeopleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeopleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadViewPlaceholders(){
        List<View> passengerList = initPeopleHolderViews();
        loadViewsPlaceholders(passengerList);
    }

    public void loadViewsPlaceholders(List<View> passengerList){
        removeAllViews();
        // An empty list, which is what a totalPeople of 0 produces, leaves the row blank. The last
        // entry must be a UserViewer, because it is cast for the side view.
        if(isAvailableHorizontalView(passengerList)){
            int holderCount = passengerList.size();
            for (int i = 0; i < holderCount - 1; i++) {
                addView(passengerList.get(i));
            }
            inflateSideView((UserViewer) passengerList.get(holderCount - 1));
            requestLayout();
        }
    }

    private void inflateSideView(UserViewer plusView){
        // With totalPeople 8 and availableViewCount 5.6, the value is 8 - 5 = 3 and '+3' is shown.
        // A value of 0 or 1 keeps the plus sign instead.
        int sideViewValue = totalPeople- (int)availableViewCount;
        if(totalPeople >2 && sideViewValue >= 0){
            plusView.setCountPlace(sideViewValue);
            if(sideViewValue > 1){
                plusView.setPassangerVisibitity(true);
            }
            addView(plusView);
        }
    }

    private List<View> initPeopleHolderViews(){
        List<View> passengerList = new ArrayList<View>();
        if(totalPeople != 0){
            // Comparing an int with a float bound gives one holder per whole number below it, so
            // 5.6 yields six holders. Before the first measure pass the bound is 1.
            for (int i = 0; i < availableViewCount; i++) {
                UserViewer user = new UserViewer(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeView, sizeView);
                layoutParams.setMargins(viewMargin,0, viewMargin, 0);
                user.setLayoutParams(layoutParams);
                user.setCountPlace(totalPeople);
                passengerList.add(user);
            }
        }
        return passengerList;
    }
}
