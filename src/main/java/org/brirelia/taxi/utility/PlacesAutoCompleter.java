/*
 * Turns typed text into a list of resolved places for a pickup or destination field. It uses the
 * Google Places Geo Data API, biased to a small box around the given location, and then
 * reverse-geocodes each result. init must run before getAutocomplete, because init builds the
 * bounds, the filter, the API client and the single-thread executor that getAutocomplete submits
 * to. Each query runs on that worker thread: it fetches predictions, awaits each prediction's
 * details, turns them into TaxiPlace objects, and hands the finished list to the listener method
 * chosen by mStatus. onStop disconnects the client and shuts the executor down, after which new
 * queries are dropped.
 */
package org.brirelia.taxi.utility;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.brirelia.UserPreferences;
import org.brirelia.taxi.pojo.TaxiPlace;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.utils.L;

public class PlacesAutoCompleter implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = PlacesAutoCompleter.class.getSimpleName();
    private List<Integer> filterType = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    private Context mContext;
    private LatLng mCurrentLocation;
    private OnPlacesDownloadListener onPlacesDownloadListener;
    private ExecutorService executorService;
    /**
     * Chooses between FROM and TO delivery. It is read when a query finishes, so whichever value
     * was set last at that moment decides which listener method receives the list.
     */
    private int mStatus;
    /**
     * Shared with the details callback and recreated for each query with one count per prediction.
     * Each callback call counts it down once, either on its failure path or after its success
     * path.
     */
    private CountDownLatch countDownLatch;
    /**
     * Overwritten by the details callback for each place before that place is added to the query's
     * list.
     */
    private TaxiPlace taxiPlace;


    public static final int FROM = 0;
    public static final int TO = 1;

    /**
     * The fragment must implement OnPlacesDownloadListener, or the cast throws ClassCastException.
     * Nothing is connected until init is called.
     */
    public PlacesAutoCompleter(Context context, LatLng currentLocation, Fragment fragment) {
        mContext = context;
        onPlacesDownloadListener = (OnPlacesDownloadListener) fragment;
        mCurrentLocation = currentLocation;

    }

    public void init() {
        // computeOffset distances are in meters, so a radius of 1 gives a box about 2 m wide
        // centred on the current location.
        mBounds = convertCenterAndRadiusToBounds(mCurrentLocation, 1);
        mPlaceFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
                .build();

        // With a null context no client is built, and every later query only logs that the client
        // is not connected.
        if (mContext != null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        }
        // A single worker thread means queries run one at a time in submission order, each
        // blocking while it waits for the API.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e(TAG, "Autocomplete onConnected:");
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.e("[onDisconnected]");
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Resolution needs mContext to be an Activity because of the cast, and the outcome returns to
     * that Activity under request code 14. If the resolution intent can't be sent, the client just
     * tries to connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult((Activity) mContext, 14);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        }
        L.e("result : " + result.getErrorCode());
    }

    /**
     * shutdownNow interrupts a running query. getAutocomplete checks isShutdown, so calls after
     * this are ignored rather than rejected.
     */
    public void onStop() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        if (executorService != null) {
            executorService.shutdownNow();
        }
    }

    /**
     * Only queues the work and returns at once; results arrive later through the listener. The
     * executor exists only after init has run.
     */
    public void  getAutocomplete(CharSequence constraint){
        try {
                if (!executorService.isShutdown()) {
                    executorService.submit(new AutoCompleteRunnable(constraint, mContext));
                }
            } catch (InternalError error) {
            Log.e(getClass().getSimpleName(), error.toString());
        }
    }

    /**
     * Offsets the center by radius × √2 along the 225° and 45° diagonals, which puts each corner
     * radius meters away on both axes. For example, radius 1 gives corners about 1 m south and 1 m
     * west, and 1 m north and 1 m east.
     */
    private LatLngBounds convertCenterAndRadiusToBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * One instance per query, so each query gets its own result list and geocoder.
     */
    private class AutoCompleteRunnable implements Runnable {
        private CharSequence constraint;
        private Context context;
        private Geocoder geocoder;
        private List<TaxiPlace> placesList;

        /**
         * Both Geocoder branches use the outer mContext; the context parameter is kept for the
         * online check in the details callback.
         */
        public AutoCompleteRunnable(CharSequence constraint, Context context) {
            this.constraint = constraint;
            this.context = context;
            // Ukrainian UI language geocodes with the Russian locale
            if (UserPreferences.getLanguage().equals("ua")) {
                Locale myLocale = new Locale("ru", "RU");
                geocoder = new Geocoder(mContext, myLocale);
            } else {
                geocoder = new Geocoder(mContext, Locale.getDefault());
            }
        }

        @Override
        public void run() {
            // Everything below blocks this worker thread, which is why it runs on the executor
            // rather than on the caller's thread.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                        .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                mBounds, mPlaceFilter);
                // Waits up to 15 seconds for the predictions; an unsuccessful result is handled by
                // the status check below.
                AutocompletePredictionBuffer autocompletePredictions = results
                        .await(15, TimeUnit.SECONDS);
                final Status status = autocompletePredictions.getStatus();
                if (!status.isSuccess()) {
                    Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                    autocompletePredictions.release();
                } else {
                    // freezeAndClose copies the predictions into a plain list and closes the
                    // buffer, so the list stays usable after the buffer is gone.
                    ArrayList<AutocompletePrediction> autocompletePredictionList =
                            DataBufferUtils.freezeAndClose(autocompletePredictions);
                    placesList = new ArrayList<>();
                    // Waits until every place details request has called back
                    countDownLatch = new CountDownLatch(autocompletePredictionList.size());
                    for (AutocompletePrediction i : autocompletePredictionList) {
                        PendingResult<PlaceBuffer> placesResult = Places.GeoDataApi
                                .getPlaceById(mGoogleApiClient, i.getPlaceId());
                        // The details callback is called directly with each awaited result, so all
                        // details are handled in order on this thread and the latch is already at
                        // zero when the loop ends. With no predictions the latch starts at zero
                        // and the list stays empty.
                        mUpdatePlaceDetailsCallback.onResult(placesResult.await(15, TimeUnit.SECONDS));
                    }
                    autocompletePredictions.release();
                    try {
                        // If this wait is interrupted, the query ends without delivering anything.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    Log.e(TAG, "Query completed. Received "
                            + placesList.size());
                    // An empty list is never delivered, so the listener only sees non-empty
                    // results. Delivery happens on this worker thread, not on the UI thread.
                    if (mStatus == FROM) {
                        if (placesList.size() != 0) {
                            synchronized (onPlacesDownloadListener) {
                                try {
                                    // The pause holds the listener's monitor, so deliveries are
                                    // serialized on it. If the sleep is interrupted, the list is
                                    // still delivered.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                onPlacesDownloadListener.onPlacesFromDownload(placesList);
                            }
                        }
                    } else if (mStatus == TO) {
                        if (placesList.size() != 0) {
                            synchronized (onPlacesDownloadListener) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                onPlacesDownloadListener.onPlacesToDownload(placesList);
                            }
                        }
                    }
                }
            } else {
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.isConnected();
                }
                Log.e(TAG, "Google API client is not connected for autocomplete query.");
            }
        }

        /**
         * Converts one place-details result into a TaxiPlace. It adds nothing when the lookup
         * failed, when buffer access throws IllegalStateException, or when the device is offline,
         * but in each case it still counts the latch down and releases the buffer.
         */
        private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
                = new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                if (!places.getStatus().isSuccess()) {
                    Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                    places.release();
                    countDownLatch.countDown();
                    return;
                } else {
                    try {
                        final Place place = places.get(0);
                        taxiPlace = new TaxiPlace();
                        if(OnlineUtil.isOnline(context)) {
                            Address address = getAddressFromLatLon(place.getLatLng());
                            // A geocoded address becomes its first line plus its locality: "12
                            // Park Rd" and "Springfield" give "12 Park Rd Springfield", and a null
                            // locality becomes the word null. Without a geocoded address, the
                            // Places address is used.
                            if (address != null) {
                                taxiPlace.setAddress(String.format("%s %s", address.getAddressLine(0), address.getLocality()));
                            } else {
                                taxiPlace.setAddress(place.getAddress());
                            }
                            taxiPlace.setLatLng(place.getLatLng());
                            taxiPlace.setLocale(place.getLocale());
                            taxiPlace.setLatLngBounds(place.getViewport());
                            taxiPlace.setName(place.getName());
                            placesList.add(taxiPlace);
                            Log.i(TAG, "Place details received: " + place.getName());
                        }
                    } catch (IllegalStateException exception) {
                        Log.e(PlacesAutoCompleter.class.getSimpleName(), exception.toString());
                    }
                }
                countDownLatch.countDown();
                places.release();
            }
        };

        /**
         * Asks the geocoder for at most one match and returns it, or returns null when the lookup
         * throws IOException or finds nothing.
         */
        private Address getAddressFromLatLon(LatLng latLng) {
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Both methods are called on the executor's worker thread and always receive a non-empty list.
     */
    public interface OnPlacesDownloadListener {
        void onPlacesFromDownload(List<TaxiPlace> placesList);

        void onPlacesToDownload(List<TaxiPlace> placesList);
    }
}
