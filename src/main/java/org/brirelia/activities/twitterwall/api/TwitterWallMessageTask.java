/*
 * Background task that fetches the twitter wall for one event id and timestamp through the shared
 * poster and passes the result to onResult. Both setters should run before run(); a field left
 * unset stays 0.
 */
package org.brirelia.activities.twitterwall.api;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;

public abstract class TwitterWallMessageTask extends Task<TwitterWallVO> {

	private long timestamp;
	private int eventId;
	
	@Override
	public void run() {
		TwitterWallVO result = BaseApplication.poster.getTwitterWallMessage(eventId, timestamp);
		onResult(result);
	}

	public void setTimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
}
