/*
 * A task typed to yield a list of trips, whose run does nothing.
 */
package org.brirelia.event.trip.api;

import java.util.List;

import org.brirelia.event.trip.TripVO;
import org.brirelia.model.Task;

public abstract class UserTripItem extends Task<List<TripVO>> {

	@Override
	public void run() {
	}

}
