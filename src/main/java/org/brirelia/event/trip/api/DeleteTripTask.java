/*
 * Deletes the trip whose id was set through setTripId by calling
 * BaseApplication.poster.deleteTrip, then reports true through onResult once that call returns.
 */
package org.brirelia.event.trip.api;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;

public abstract class DeleteTripTask extends Task<Boolean> {

	private long tripId;

	@Override
	public void run() {
		BaseApplication.poster.deleteTrip(tripId);
		onResult(true);
	}
	
	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	

}
