/*
 * Bound Android service that, once created, registers itself with each enabled location provider
 * (network, GPS, passive) and reports fixes over EventBus. Each usable fix is saved to
 * UserPreferences and turned into a city name on the shared executor through RetrieveCityTask. The
 * city is saved upper-cased and posted as a CityNameEvent. Last-known fixes only update this
 * state, while a live fix from onLocationChanged that yields a city also removes updates and stops
 * the service. Missing fine-location permission and disabled providers are reported as events for
 * the UI to handle.
 */
package org.brirelia.model;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.event_bus_pojo.CityNameEvent;
import org.brirelia.event.user_location.event_bus_pojo.ErrorEnableLocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;

public class LocationService extends Service implements LocationListener {

    private static final String TAG = LocationService.class.getName();

    /**
     * Providers are asked for updates no more often than every 60,000 ms and only after 10 m of
     * movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; //Minimum Time between location request
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // Minimum Distance that should be changed before next location request

    /**
     * Application context, set in onCreate before requestLocation uses it.
     */
    private Context mContext;

    /**
     * Latest pending city lookup; a new fix cancels it so only the newest lookup reports.
     */
    private RetrieveCityTask retrieveCityTask;
    private LocationManager locationManager;
    /**
     * Handed to binding clients so they can reach this instance through LocationBinder.
     */
    private IBinder mBinder = new LocationBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "[onCreate] service started");
        mContext = getApplicationContext();
        requestLocation();
    }

    public void requestLocation() {
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveProvider = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // No location provider is enabled
        if (!isGPSEnabled && !isNetworkEnabled && !isPassiveProvider) {
            EventBus.getDefault().post(new ErrorEnableLocationEvent());
        }

        else {
            // @TODO
            /* This block needs to be clarified (code duplication) */
            if (isNetworkEnabled) {
                int hasAccessFineLocation =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Without fine-location permission it posts a request and returns, so the GPS and
                // passive providers are not registered in this call either.
                if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Log.d("Network", "Network");
                if (locationManager != null) {
                    // getLastKnownLocation may return null; the event is still posted, and
                    // onLocationReceived ignores a null fix. canStopSelf is false, so a cached fix
                    // never stops the service.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    EventBus.getDefault().post(new LocationEvent(location));
                    onLocationReceived(location, false);
                }
            }

            //Also request GPS_PROVIDER location updates
            if (isGPSEnabled) {
                int hasAccessFineLocation =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Same permission gate as for the network provider; a refusal here leaves any
                // network registration made above in place.
                if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Log.d("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    EventBus.getDefault().post(new LocationEvent(location));
                    onLocationReceived(location, false);
                }
            }

            if (isPassiveProvider) {
                int hasAccessFineLocation =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Here a missing permission only posts the request, since this is the last
                // provider and there is nothing left to skip.
                if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
                } else {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        EventBus.getDefault().post(new LocationEvent(location));
                        onLocationReceived(location, false);
                    }
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "[onLocationChanged] location - " + location.getLatitude() + " : " + location.getLongitude());
        // Live fixes pass canStopSelf as true, so a resolved city ends tracking.
        onLocationReceived(location, true);
    }

    private void onLocationReceived(Location location, boolean canStopSelf) {
        Log.e(TAG, "[onLocationReceived] location - " + location);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // A coordinate of exactly 0 on either axis is treated as no fix, leaving the saved
            // position and city unchanged.
            if (latitude != 0 && longitude != 0) {
                UserPreferences.setCurrentLatitude(latitude);
                UserPreferences.setCurrentLongitude(longitude);

                loadCities(latitude, longitude, canStopSelf);
            }
        }
    }

    private void loadCities(final double latitude, final double longitude, final boolean canStopSelf) {
        // Cancelling only sets a flag; the old task may still be geocoding, but it will not call
        // onResult once it sees the flag after the lookup.
        if (retrieveCityTask != null) {
            retrieveCityTask.cancel();
        }
        retrieveCityTask = new RetrieveCityTask(getApplicationContext(), latitude, longitude) {
            @Override
            protected void onResult(String result) {
                // The city comes from a second geocoder lookup through getCurrentCity, which maps
                // "en" to en_US. The callback runs on the executor thread that ran the task.
                String currentCity = getCurrentCity(latitude, longitude);
                if (currentCity != null) {
                    // Stored upper-cased, while the event carries the name as returned by the
                    // geocoder.
                    UserPreferences.setCurrentCity(currentCity.toUpperCase());
                    EventBus.getDefault().post(new CityNameEvent(currentCity));
                    if (canStopSelf) {
                        stopTracking();
                    }
                }
                Log.e(TAG, "[onLocationReceived] currentCity - " + currentCity);
            }
        };
        retrieveCityTask.execute();
    }

    private void stopTracking() {
        Log.e(TAG, "[onLocationReceived] stopping service...");
        int hasAccessFineLocation =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // If the permission is not granted, it asks again and leaves the service and its updates
        // running.
        if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
        } else {
            if (locationManager != null) {
                // Removing updates before stopSelf means no further fixes are delivered to this
                // listener.
                locationManager.removeUpdates(LocationService.this);
            }
            stopSelf();
        }
    }

    /**
     * Blocking reverse-geocode of the coordinates to the first address's locality. Returns null
     * when no address is found or the geocoder throws IOException.
     */
    private String getCurrentCity(double latitude, double longitude) {
        String cityName = null;

        String localeName = UserPreferences.getLanguage();
        Geocoder gcd = new Geocoder(getBaseContext(), getLocale(localeName));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                cityName = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cityName;
    }

    /**
     * Maps the saved language code to a locale: "ua" gives uk_UA, "en" gives en_US, any other code
     * such as "de" gives de_DE, and null gives the device default.
     */
    private Locale getLocale(String localeName) {
        Locale locale;
        if (localeName != null) {
            if (localeName.equals("ua")) {
                locale =  new Locale("uk", localeName.toUpperCase());
            }
            else if (localeName.equals("en")) {
                locale =  new Locale(localeName, "US".toUpperCase());
            }
            else {
                locale =  new Locale(localeName, localeName.toUpperCase());
            }
        } else {
            locale =  Locale.getDefault();
        }
        return locale;
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override public void onProviderEnabled(String provider) {}

    @Override public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener set up by requestLocation so no updates arrive after
        // destruction.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    public class LocationBinder extends Binder {
        public LocationService getService() {
            // Return this instance of LocationService so clients can call public methods
            return LocationService.this;
        }
    }
}
