/*
 * Deletes one item of a trip by passing the stored tripId and tripItemId to
 * BaseApplication.poster.deleteTripItem, then reports true through onResult once that call
 * returns.
 */
package org.brirelia.event.trip.api;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;

public abstract class DeteleTripItemTask extends Task<Boolean> {

	private int tripId;
	private int tripItemId;

	@Override
	public void run() {
		BaseApplication.poster.deleteTripItem(tripId, tripItemId);
		onResult(true);
	}

	public int getTripId() {
		return tripId;
	}

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	public int getTripItemId() {
		return tripItemId;
	}

	public void setTripItemId(int tripItemId) {
		this.tripItemId = tripItemId;
	}

}
