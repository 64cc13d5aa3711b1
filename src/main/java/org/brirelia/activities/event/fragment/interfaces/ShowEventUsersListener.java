/*
 * Callback that receives the parsed list of check-in people for an event.
 */
package org.brirelia.activities.event.fragment.interfaces;

import java.util.List;

import org.brirelia.activities.event.api.CheckInPeopleResponse;

public interface ShowEventUsersListener {
	public void showEventUsers(List<CheckInPeopleResponse> checkInPeopleResponse);
}
