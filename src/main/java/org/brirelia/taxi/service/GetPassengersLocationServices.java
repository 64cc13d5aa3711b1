package org.brirelia.taxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.brirelia.taxi.holders.PassengersLocationHolder;
import org.brirelia.taxi.utility.runnable.GetLocationRunnable;

/**
 * Bound service that polls each passenger's location on a shared pool of 10 threads.
 */
public class GetPassengersLocationServices extends Service {

	private IBinder mBinder = new GetPassengersLocationBinder();

	//executor service that polls passengers' locations
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

	private PassengersLocationHolder passengersLocationHolder;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * set holder with all users that are participating in the event
	 */
	public void setPassengersLocationHolder(){
		// Must run before getPassengerLocation, or each runnable gets a null holder.
		passengersLocationHolder = PassengersLocationHolder.getInstance();
	}

	/**
	 * start polling each 15 seconds for passenger location
	 * @param userId - user whose location is polled
	 */
	public void getPassengerLocation(String userId){
		// Each call adds a new task, so calling twice for the same user polls that user twice.
		GetLocationRunnable locationRunnable = new GetLocationRunnable(this, userId, passengersLocationHolder);
		//call every 15 seconds and get users location
		scheduler.scheduleAtFixedRate(locationRunnable,0, 15, TimeUnit.SECONDS);
	}

	public void shutDown(){
		// The pool cannot take new tasks afterward, so later getPassengerLocation calls throw.
		scheduler.shutdownNow();
	}

	public class GetPassengersLocationBinder extends Binder {
		public GetPassengersLocationServices getService(){
			return GetPassengersLocationServices.this;
		}
	}

}
