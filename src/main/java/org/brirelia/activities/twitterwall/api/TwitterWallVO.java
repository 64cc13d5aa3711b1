/*
 * Holds one twitter wall response: a timestamp plus the list of messages. The setter keeps the
 * given list and the getter returns that same list, so callers share it. toString prints the
 * messages through the list's own toString.
 */
package org.brirelia.activities.twitterwall.api;

import java.util.List;

public class TwitterWallVO {
	
	private long timestamp;
	private List<TwitterWallMessageVO> twitterWallMessage;
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public List<TwitterWallMessageVO> getTwitterWallMessage() {
		return twitterWallMessage;
	}
	public void setTwitterWallMessage(List<TwitterWallMessageVO> twitterWallMessage) {
		this.twitterWallMessage = twitterWallMessage;
	}
	
	@Override
	public String toString() {
		return "TwitterWallVO [timestamp=" + timestamp
				+ ", twitterWallMessage=" + twitterWallMessage + "]";
	}
}
