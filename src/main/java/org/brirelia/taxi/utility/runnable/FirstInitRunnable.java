/*
 * Reverse-geocodes a device location for a taxi fragment and hands the result to that fragment.
 * The fragment is held weakly and checked before work starts, and it receives callbacks only
 * through whichever of the two nested listener interfaces it implements. setLocation must be
 * called before run. On success the callbacks go in a fixed order: location, city, the optional
 * board request, then the view update.
 */
package org.brirelia.taxi.utility.runnable;

import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.brirelia.taxi.fragment.taxi_type_fragment.BaseTaxiFragment;
import org.brirelia.taxi.utility.contract.CallTaxiContract;

public class FirstInitRunnable implements Runnable {

    private WeakReference<BaseTaxiFragment> mBaseTaxiFragmentWeakReference;
    private Location location;
    private String mFragmentType;
    private OnFirstInitListener mOnFirstInitListener;
    private OnBoardRequestListener mOnBoardRequestListener;
    /**
     * Passed back unchanged to updateViewAfter.
     */
    private int status;

    public FirstInitRunnable(int status, BaseTaxiFragment baseTaxiFragment, String fragmentType) {
        this.status = status;
        mFragmentType = fragmentType;
        mBaseTaxiFragmentWeakReference = new WeakReference<>(baseTaxiFragment);
        // The same fragment object may serve as either listener, both, or neither; a missing
        // listener just skips its callbacks.
        if (baseTaxiFragment instanceof OnFirstInitListener) {
            mOnFirstInitListener = (OnFirstInitListener) baseTaxiFragment;
        }
        if (baseTaxiFragment instanceof OnBoardRequestListener) {
            mOnBoardRequestListener = (OnBoardRequestListener) baseTaxiFragment;
        }
    }

    public void run() {
        // Nothing happens if the weak reference was cleared or the fragment is not added.
        if (mBaseTaxiFragmentWeakReference.get() != null && mBaseTaxiFragmentWeakReference.get().isAdded()) {
            try {
                // Asks for at most one address; location is not null-checked, so setLocation must
                // have been called first.
                List<Address> localityAddresses = mBaseTaxiFragmentWeakReference.get().getGeoCoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (localityAddresses.size() != 0) {
                    Address locality = localityAddresses.get(0);
                    if (mOnFirstInitListener != null) {
                        // Reports the geocoded address's coordinates rather than the raw device
                        // fix, which goes to updateViewAfter instead.
                        mOnFirstInitListener.locationInit(new LatLng(locality.getLatitude(), locality.getLongitude()));
                        mOnFirstInitListener.taxiCityInit(locality.getLocality());
                    }
                    // Requires a non-null fragment type; only BROAD_TAXI fragments get the board
                    // request.
                    if (mFragmentType.equals(CallTaxiContract.BROAD_TAXI)) {
                        if (mOnBoardRequestListener != null) {
                            mOnBoardRequestListener.boardTaxiRequest(locality);
                        }
                    }
                    if (mOnFirstInitListener != null) {
                        mOnFirstInitListener.updateViewAfter(status, location, locality);
                    }
                }
            } catch (IOException e) {
                // A geocoder failure is only logged and no callback fires; an empty result also
                // ends without callbacks.
                Log.e(BaseTaxiFragment.class.getSimpleName(), "FirstInitRunnable" + e);
            }
        }
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public interface OnFirstInitListener {
        void locationInit(LatLng latLng);
        void taxiCityInit(String city);
        void updateViewAfter(int status,Location location, Address locality);
    }
    public interface OnBoardRequestListener {
        void boardTaxiRequest(Address locality);
    }
}
