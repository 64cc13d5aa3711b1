package org.brirelia.taxi.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;
import org.brirelia.taxi.utility.runnable.SendMyLocationRunnable;

/**
 * Sends the user's location to other passengers while at least one event in preferences allows it.
 */
public class SendUserLocationGeoService extends Service implements
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	public static final String NAME = SendUserLocationGeoService.class.getName();

	/**
	 * Passing this as eventId to startLocationUpdates leaves the allowed set as it is.
	 */
	public static final long DONT_ADD_TO_LOCATION_STACK = 0;

	private static final int NOTIFICATION_ID = 1;

	private IBinder mBinder = new SendPassengersLocationBinder();


	/**
	 * executor service that send users location
	 */
	private ExecutorService service;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Keep track of  location updates
	 */
	private LocationRequest mLocationRequest;

	private NotificationManager mNotificationManager;

	private boolean isStartLocation = false;

	/**
	 * is need to recreate mLocationRequest
	 */
	private boolean isNeedRecreate = false;

	/**
	 * In milliseconds; 15000 is 15 seconds.
	 */
	private long INTERVAL = 15000;//15 sek


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service is not restarted after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = Executors.newCachedThreadPool();

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// Connecting is async, so isConnected may still be false when the first
		// startLocationUpdates arrives.
		mGoogleApiClient.connect();

		mLocationRequest = createLocationRequest();

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeNotification();
		// Releases what onCreate started: the updates, the client's connection and the pool.
		if (mGoogleApiClient.isConnected()) {
			removeLocation();
		}
		mGoogleApiClient.disconnect();
		service.shutdown();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Starts the updates a startLocationUpdates asked for while the client was connecting.
		if (isStartLocation) {
			isStartLocation = false;
			startLocationUpdates(DONT_ADD_TO_LOCATION_STACK);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects at once after a suspension.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(final Location location) {
		SendMyLocationRunnable runnable = new SendMyLocationRunnable(location, this);
		// Sending runs on the pool, so this callback is not blocked by the upload.
		service.execute(runnable);
		EventBus.getDefault().post(new LocationEvent(location));
		Log.e(NAME, location.toString());
	}

	/**
	 * @return LocationRequest variable
	 */
	private LocationRequest createLocationRequest() {
		// The request is rebuilt only after setInterval or on first use, and the flag is cleared
		// so later calls reuse it.
		if(isNeedRecreate || mLocationRequest == null) {
			isNeedRecreate = false;
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(INTERVAL);
			// With fastest set to the interval, updates are not delivered faster than INTERVAL.
			mLocationRequest.setFastestInterval(INTERVAL);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}

		return mLocationRequest;
	}

	/**
	 * start location updates for sending your positions to other passengers
	 * @param eventId - id of event where we want to send our location. If is 0,then we don't want to add this event to stack
	 */
	public synchronized void startLocationUpdates(long eventId) {
		// The allowed-event IDs are kept as strings, so eventId is converted before it is added or
		// looked up.
		Set<String> eventAllowedLocation = UserPreferences.getAllowedLocationEvent();

		// A null set from preferences is never created here, so the ID is not saved in that case.
		if(eventId != 0 && eventAllowedLocation != null) {
			eventAllowedLocation.add(String.valueOf(eventId));
			UserPreferences.setAllowedLocationEvent(eventAllowedLocation);
		}

		// When not connected, this connects and onConnected starts the updates.
		if (mGoogleApiClient.isConnected()) {
			// Call to request permission for API level 23+
			int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

			if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
				EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
			} else {
				// Updates start only when some event allows them; an empty set leaves location
				// off.
				if(eventAllowedLocation != null && eventAllowedLocation.size() != 0) {
					startLocation();
					showNotification();
				}
			}
		} else {
			isStartLocation = true;
			mGoogleApiClient.connect();
		}
	}

	/**
	 * start location updates
	 */
	private void startLocation() {
		// Call to request permission for API level 23+
		int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
			EventBus.getDefault().post(new PermissionRequestEvent(Manifest.permission.ACCESS_FINE_LOCATION));
		} else {
			// Rebuilds the request when setInterval changed the interval.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
		}
	}

	/**
	 * stop location updates once no allowed events are left
	 * @param eventId - id of event to remove from the allowed events
	 */
	public synchronized void stopLocationUpdates(long eventId) {
		Set<String> eventAllowedLocation = UserPreferences.getAllowedLocationEvent();
		if(eventAllowedLocation != null && eventAllowedLocation.contains(String.valueOf(eventId))) {
			eventAllowedLocation.remove(String.valueOf(eventId));
			UserPreferences.setAllowedLocationEvent(eventAllowedLocation);
		}

		// Updates stop only when no allowed events remain; if not connected, nothing is stopped.
		if ((eventAllowedLocation == null || eventAllowedLocation.size() == 0) && mGoogleApiClient.isConnected()) {
			removeNotification();

			int hasAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

			// Without permission, requestLocationUpdates is never called, so there is nothing to
			// remove.
			if (hasAccessFineLocation == PackageManager.PERMISSION_GRANTED) {
				removeLocation();
			}
		}
	}

	private void removeLocation(){
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	/**
	 * @param newInterval - new INTERVAL; marks LocationRequest to be recreated with it
	 */
	public void setInterval(long newInterval) {
		// Takes effect when updates are requested again.
		INTERVAL = newInterval;
		isNeedRecreate = true;
	}

	private void showNotification(){
		// Clears every notification this app has posted, not only this service's.
		mNotificationManager.cancelAll();
		Resources res = getResources();

		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle("Location on event")
				.setContentText(res.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_app_small)
				.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
				.build();

		// Android shows no foreground notification for the id 0
		startForeground(NOTIFICATION_ID, notification);
	}

	private void removeNotification(){
		// Leaves the foreground, then cancels all notifications the app has posted.
		stopForeground(true);
		mNotificationManager.cancelAll();
	}

	public class SendPassengersLocationBinder extends Binder {
		public SendUserLocationGeoService getService(){
			return SendUserLocationGeoService.this;
		}
	}
}
