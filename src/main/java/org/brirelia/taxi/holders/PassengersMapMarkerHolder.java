/*
 * Caches passenger map markers by user id and marker options by LazyMarker, both in concurrent
 * maps. A singleton is created from the first passenger set it receives, and later sets passed to
 * getInstance are ignored. Passengers are indexed by id once, at construction.
 */
package org.brirelia.taxi.holders;

import android.graphics.BitmapFactory;
import android.os.Handler;

import com.androidmapsextensions.lazy.LazyMarker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brirelia.taxi.entity.Passenger;

public class PassengersMapMarkerHolder {
    private static PassengersMapMarkerHolder sPassengersMapMarkerHolder;
    private ConcurrentHashMap<String, Marker> passengerMarkerHolder = new ConcurrentHashMap<>();
    private ConcurrentHashMap<LazyMarker, MarkerOptions> markerOptionsHolder = new ConcurrentHashMap<>();


    /**
     * Filled only by init; when two passengers share an id, the later one in the set's iteration
     * order wins.
     */
    private HashMap<String, Passenger> passengersMap = new HashMap<>();

    public static synchronized PassengersMapMarkerHolder getInstance(Set<Passenger> passengers) {
        if (sPassengersMapMarkerHolder == null) {
            sPassengersMapMarkerHolder = new PassengersMapMarkerHolder(passengers);
        }
        return sPassengersMapMarkerHolder;
    }

    public PassengersMapMarkerHolder(Set<Passenger> passengers) {
        init(passengers);
    }

    private void init(Set<Passenger> passengers) {
        for (Passenger passenger : passengers) {
            this.passengersMap.put(passenger.getPassengerId(), passenger);
        }
    }

    /**
     * Downloads the passenger's avatar over HTTP on the thread that runs it and decodes it into
     * marker options placed at 0,0. It then posts to the given handler. An IOException is only
     * printed.
     */
    private class InitMarker implements Runnable {
        private Passenger mPassenger;
        private Handler mHandler;

        public InitMarker(Passenger passenger, Handler handler) {
            mPassenger = passenger;
            mHandler = handler;

        }

        @Override
        public void run() {
            try {
                URL url = new URL(mPassenger.getAvatarIcon());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                MarkerOptions mo = new MarkerOptions().position(new LatLng(0, 0)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(is)));

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public Marker getMarker(String userId) {
        return passengerMarkerHolder.get(userId);
    }

    public void putMarker(String userId, Marker marker) {
        // Either branch leaves the given marker stored under the id, replacing any earlier one.
        if (passengerMarkerHolder.containsKey(userId)) {
            passengerMarkerHolder.replace(userId, marker);
        } else {
            passengerMarkerHolder.put(userId, marker);
        }
    }

    /**
     * Returns null when no options are stored for this marker.
     */
    public MarkerOptions getMarkerOptions(LazyMarker marker){
        return markerOptionsHolder.get(marker);
    }
}
