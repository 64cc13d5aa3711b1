/*
 * Reverse-geocodes one Location on whatever thread calls run() and hands the resulting Address to
 * an OnCityFindListener. The Context is held weakly, so a pending task does not keep it alive.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

import org.brirelia.activities.event.search.map.OnCityFindListener;
import org.brirelia.taxi.utility.util.AddressUtil;
import org.brirelia.taxi.utility.util.GeocoderUtil;

public class FindCityRunnable implements Runnable {

    private Location                           mLocation;
    private WeakReference<Context>             mContextWeakReference;
    private OnCityFindListener                 mOnCityFindListener;


    public FindCityRunnable(OnCityFindListener onCityFindListener, Location location, Context context) {
        mLocation                   = location;
        mContextWeakReference       = new WeakReference<>(context);
        mOnCityFindListener         = onCityFindListener;
    }

    @Override
    public void run() {
        // If the context has been collected, the lookup is skipped and the listener is not called.
        if (mContextWeakReference.get() != null) {
            Address address = AddressUtil.getAddressLatLon(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                    GeocoderUtil.getGeocoder(mContextWeakReference.get()));
            if (mOnCityFindListener != null) {
                // The callback runs on the thread that called run(), not necessarily the main
                // thread.
                mOnCityFindListener.cityFind(address);
            }

        }
    }
}
