/*
 * Maps the three event list tabs to integer keys; getUserType turns a key back into a value and
 * falls back to MY_EVENT for any key other than 1, 2 or 3.
 */
package org.brirelia.event;

public enum EventType {
	
	MY_EVENT(2), RECOMMENDED_EVENT(1), FRIENDS_EVENT(3);
	private int key;
	
	EventType(int key) {
		this.key = key;
	}

	public static class Const {
		public static final int MY_EVENT = 2;
		public static final int RECOMMENDED_EVENT = 1;
		public static final int MY_FRIEND_EVENT = 3;
	}
	
	public static EventType getUserType(int key) {
        return (key == Const.MY_EVENT) ? MY_EVENT : ((key == Const.RECOMMENDED_EVENT) ? RECOMMENDED_EVENT
                : (key == Const.MY_FRIEND_EVENT ? FRIENDS_EVENT : MY_EVENT));
    }
	
	public int getKey() {
		return key; 
	}
	
}
