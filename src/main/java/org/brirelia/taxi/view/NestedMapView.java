package org.brirelia.taxi.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * A MapView that stops a scrolling ancestor from taking over touch gestures while the map is being
 * touched, so panning the map does not scroll the page.
 */
public class NestedMapView extends MapView {


    private ViewParent mViewParent;

    public NestedMapView(Context context) {
        super(context);
    }

    public NestedMapView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NestedMapView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestedMapView(Context context,  GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
    }

    /**
     * Sets the parent whose touch interception is switched off while the map is touched;
     * when null, the direct parent is used.
     *
     * @param viewParent the scrolling parent, or null
     */
    public void setViewParent(@Nullable ViewParent viewParent) {
        mViewParent = viewParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only DOWN and UP change the parent's state; MOVE events pass through. A gesture that
        // ends in CANCEL leaves interception disallowed until the next UP.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Disallow view parent from stealing events.(view parent is a parent with ScrollView)
                // forbid NestedScrollView to handle the touch events(include of DOWN) of our view.
                if (mViewParent == null) {
                    // Set on DOWN so the parent cannot claim the gesture from the very first
                    // event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Allow ViewParent to handle touch events again.
                if (mViewParent == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Whatever the parent state, interception inside the map stays with MapView itself.
        return super.onInterceptTouchEvent(ev);
    }
}
