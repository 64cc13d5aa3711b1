/*
 * Stand-in for Google Play services' GoogleMap: keeps markers, camera and polylines in memory,
 * draws them plainly on its MapView and fires the listeners the app sets; no Google servers, no
 * map tiles. The my-location layer answers from Android's LocationManager.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * One map, owned by one MapView. Every method must be called on the main thread, as with the
 * real library (IllegalStateException otherwise). Camera moves take effect at once:
 * animateCamera jumps like moveCamera, then the camera-change listener is called.
 * <p>
 * The view turns touches into map events: a tap on a marker calls the marker-click listener and,
 * unless that returns true, opens the marker's info window and centres the marker; a tap on the
 * info window calls the info-window-click listener; a tap elsewhere closes the info window and
 * calls the map-click listener; a drag pans the camera while scroll gestures are enabled.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    /** Builds the view shown above a marker whose info window is open. */
    public interface InfoWindowAdapter {
        /** The whole window, or null to use getInfoContents inside the default frame. */
        View getInfoWindow(Marker marker);

        /** The window's contents, or null for the default (the marker title). */
        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** @return true when the click is handled, which skips the default info window and centring */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Owner owner = new Owner();
    private final WeakHashMap<BitmapDescriptor, Bitmap> iconCache = new WeakHashMap<>();
    private int nextMarkerId;
    private int nextPolylineId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;

    private Marker infoWindowMarker;

    private boolean myLocationEnabled;
    private boolean myLocationUpdatesActive;
    private Location myLocation;
    private final android.location.LocationListener myLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---------------------------------------------------------------- markers and lines

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        Marker marker = new Marker("m" + nextMarkerId++, options, owner);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline("pl" + nextPolylineId++, options, owner);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker and line and closes the info window; the camera stays. */
    public void clear() {
        checkMainThread();
        hideInfoWindowNow();
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    // ---------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * @throws IllegalStateException for a bounds update while the view has no size yet
     */
    public void moveCamera(CameraUpdate update) {
        checkMainThread();
        setCamera(update.transform.apply(camera, view.getWidth(), view.getHeight(), density()));
    }

    /** Same as moveCamera: the stand-in has no animation, the camera jumps to its end position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---------------------------------------------------------------- listeners

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * The callback runs once, on the main thread, when the map view has been laid out with a
     * non-zero size (at once, posted, if that already happened).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // The real map calls this once tiles and markers have rendered; this stub, which draws no
        // tiles, treats the first layout with a non-zero size as loaded.
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            postMapLoaded();
        }
    }

    // ---------------------------------------------------------------- my location

    /**
     * Turns the my-location layer on or off. On, it follows the enabled GPS and network providers
     * of Android's LocationManager (so Robolectric's ShadowLocationManager can feed it), starting
     * from their freshest last known fix, and calls the my-location listener with each new fix.
     *
     * @throws SecurityException without ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION
     */
    public void setMyLocationEnabled(boolean enabled) {
        checkMainThread();
        if (enabled == myLocationEnabled) {
            return;
        }
        if (enabled) {
            Context context = view.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            myLocationEnabled = true;
            myLocation = lastKnownLocation();
            startLocationUpdates();
        } else {
            myLocationEnabled = false;
            stopLocationUpdates();
            myLocation = null;
        }
        view.invalidate();
    }

    /** The latest fix of the my-location layer; null while the layer is off or has no fix yet. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---------------------------------------------------------------- calls from MapView

    void onViewLaidOut() {
        if (!loaded && view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
            if (onMapLoadedCallback != null) {
                postMapLoaded();
            }
        }
    }

    void onResume() {
        if (myLocationEnabled) {
            startLocationUpdates();
        }
    }

    void onPause() {
        stopLocationUpdates();
    }

    void onDestroy() {
        stopLocationUpdates();
        hideInfoWindowNow();
    }

    void onLowMemory() {
        iconCache.clear();
    }

    void onTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerBounds(marker).contains(x, y)) {
                boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
                if (!handled && markers.contains(marker)) {
                    marker.showInfoWindow();
                    setCamera(new CameraPosition(marker.getPosition(), camera.zoom));
                }
                return;
            }
        }
        hideInfoWindowNow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreen(x, y));
        }
    }

    void onDrag(float dx, float dy) {
        if (!uiSettings.isScrollGesturesEnabled() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        setCamera(new CameraPosition(target, camera.zoom));
    }

    void onInfoWindowClick() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Height in pixels of the marker's image, which the info window sits on top of. */
    int markerHeight(Marker marker) {
        return (int) markerBounds(marker).height();
    }

    void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float density = density();
        Projection projection = getProjection();
        canvas.drawColor(Color.rgb(0xE8, 0xEF, 0xE0));
        drawGrid(canvas, width, height, density);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            linePaint.setColor(polyline.getColor());
            linePaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, linePaint);
        }

        Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markers) {
            RectF bounds = markerBounds(marker);
            Bitmap icon = icon(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            } else {
                pinPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                float radius = bounds.width() / 2f;
                canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius, pinPaint);
                canvas.drawRect(bounds.centerX() - density, bounds.top + radius, bounds.centerX() + density,
                        bounds.bottom, pinPaint);
            }
        }

        if (myLocationEnabled && myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            pinPaint.setColor(Color.WHITE);
            // The real my-location layer also draws a circle for the fix's accuracy; this stub
            // draws only a fixed-size dot.
            canvas.drawCircle(p.x, p.y, 8 * density, pinPaint);
            pinPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
            canvas.drawCircle(p.x, p.y, 6 * density, pinPaint);
        }
    }

    // ---------------------------------------------------------------- internals

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = zoom == position.zoom ? position : new CameraPosition(position.target, zoom);
        view.onCameraMoved();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = onMapLoadedCallback;
                onMapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        if (descriptor == null) {
            return null;
        }
        if (!iconCache.containsKey(descriptor)) {
            iconCache.put(descriptor, descriptor.loadBitmap(view.getContext()));
        }
        return iconCache.get(descriptor);
    }

    /** The marker's image rectangle in view pixels: its bottom centre is on the marker's point. */
    private RectF markerBounds(Marker marker) {
        Point p = getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        float density = density();
        float w = icon != null ? icon.getWidth() : 20 * density;
        float h = icon != null ? icon.getHeight() : 32 * density;
        return new RectF(p.x - w / 2f, p.y - h, p.x + w / 2f, p.y);
    }

    /** Faint lines about every 64 dp, so panning and zooming can be seen. */
    private void drawGrid(Canvas canvas, int width, int height, float density) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.rgb(0xD0, 0xDA, 0xC6));
        gridPaint.setStrokeWidth(Math.max(1f, density));
        double scale = Projection.worldSize(camera.zoom, density);
        double step = 64 * density / scale;
        double centreX = Projection.worldX(camera.target.longitude);
        double centreY = Projection.worldY(camera.target.latitude);
        double left = centreX - width / 2.0 / scale;
        double top = centreY - height / 2.0 / scale;
        for (double x = Math.floor(left / step) * step; x <= left + width / scale; x += step) {
            float sx = (float) ((x - left) * scale);
            canvas.drawLine(sx, 0, sx, height, gridPaint);
        }
        for (double y = Math.floor(top / step) * step; y <= top + height / scale; y += step) {
            float sy = (float) ((y - top) * scale);
            canvas.drawLine(0, sy, width, sy, gridPaint);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // Provider missing on this device, or no permission for it: skip it.
            }
        }
        return best;
    }

    private void startLocationUpdates() {
        if (myLocationUpdatesActive) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 1000L, 0f, myLocationListener, Looper.getMainLooper());
                    myLocationUpdatesActive = true;
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // Provider missing on this device, or no permission for it: skip it.
            }
        }
    }

    private void stopLocationUpdates() {
        if (!myLocationUpdatesActive) {
            return;
        }
        myLocationUpdatesActive = false;
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(myLocationListener);
        }
    }

    private void onMyLocation(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        view.invalidate();
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    private View buildInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = framed(contents);
                }
            }
        }
        // The real default window also shows the marker's snippet under the title; this stub shows
        // only the title.
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            window = framed(title);
        }
        return window;
    }

    /** The default info-window frame: a white box with some padding around the contents. */
    private View framed(View contents) {
        int padding = (int) (8 * density());
        LinearLayout frame = new LinearLayout(view.getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(padding, padding, padding, padding);
        if (contents.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private void hideInfoWindowNow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            view.hideInfoWindow();
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    /** The map side of Marker and Polyline: removal and info windows. */
    private final class Owner implements Marker.Owner, Polyline.Owner {
        @Override
        public void removeMarker(Marker marker) {
            checkMainThread();
            if (marker.equals(infoWindowMarker)) {
                hideInfoWindowNow();
            }
            markers.remove(marker);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            checkMainThread();
            if (!markers.contains(marker)) {
                return;
            }
            hideInfoWindowNow();
            View window = buildInfoWindow(marker);
            if (window != null) {
                infoWindowMarker = marker;
                // The window is added as a live view, so later changes to it and touches on its
                // children take effect, while the real map draws the info window once as an image.
                view.showInfoWindow(window);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            checkMainThread();
            if (marker.equals(infoWindowMarker)) {
                hideInfoWindowNow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker.equals(infoWindowMarker);
        }

        @Override
        public void removePolyline(Polyline polyline) {
            checkMainThread();
            polylines.remove(polyline);
            view.invalidate();
        }
    }
}
