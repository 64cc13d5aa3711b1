/*
 * Stand-in for Google Play services' MapView: a plain FrameLayout that hands out its in-memory
 * GoogleMap through getMapAsync, draws the map's markers and lines on a plain background and
 * turns touches into map clicks and pans; no Google servers, no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * As with the real view, the host forwards its lifecycle: onCreate must be called before the map
 * is handed out, onResume/onPause start and stop the my-location layer's updates, onDestroy ends
 * them. getMapAsync delivers the map on the main thread, posted, after onCreate.
 */
public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean created;
    private InfoWindowFrame infoWindowFrame;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    /**
     * The options are ignored here, unlike the real view, which applies them to the map it builds.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        setWillNotDraw(false);
        map = new GoogleMap(this);
    }

    // ---------------------------------------------------------------- lifecycle

    /** The saved state is not used: the stand-in keeps nothing across recreation. */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
    }

    public void onResume() {
        map.onResume();
    }

    public void onPause() {
        map.onPause();
    }

    public void onDestroy() {
        created = false;
        pendingCallbacks.clear();
        map.onDestroy();
    }

    /** Drops the decoded marker images; they are decoded again when next drawn. */
    public void onLowMemory() {
        map.onLowMemory();
    }

    /**
     * Hands the map to the callback on the main thread: posted at once after onCreate, or posted
     * when onCreate is called.
     *
     * @throws IllegalStateException when not called on the main thread
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (created) {
            postMapReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    // ---------------------------------------------------------------- drawing and layout

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewLaidOut();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        if (infoWindowFrame != null && marker != null) {
            // The window's bottom centre sits on top of the marker's image.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            int width = infoWindowFrame.getMeasuredWidth();
            int height = infoWindowFrame.getMeasuredHeight();
            int l = point.x - width / 2;
            int t = point.y - map.markerHeight(marker) - height;
            infoWindowFrame.layout(l, t, l + width, t + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    void onCameraMoved() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(View window) {
        hideInfoWindow();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowFrame = new InfoWindowFrame(getContext());
        infoWindowFrame.addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(infoWindowFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindowFrame != null) {
            infoWindowFrame.removeAllViews();
            removeView(infoWindowFrame);
            infoWindowFrame = null;
        }
    }

    // ---------------------------------------------------------------- touches

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger pans and taps are handled here; the real view also zooms on pinch and
        // double tap, and rotates on a two-finger turn, which this stub does not.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Holds the open info window; a tap anywhere on it is an info-window click. */
    private final class InfoWindowFrame extends FrameLayout {

        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.onInfoWindowClick();
            }
            return true;
        }
    }
}
