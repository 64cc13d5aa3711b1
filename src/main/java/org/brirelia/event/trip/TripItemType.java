/*
 * Lists the kinds of trip item, each tied to the integer key that gets stored; getType turns a
 * stored key back into a constant.
 */
package org.brirelia.event.trip;

public enum TripItemType {

	EVENT(Const.EVENT), HOTEL(Const.HOTEL), TRANSPORT(Const.TRANSPORT), TICKET(
			Const.TICKET) ,NONE(Const.NONE);

	private int key;

	TripItemType(int key) {
		this.key = key;
	}

	public static TripItemType getType(int constKey) {
		TripItemType resultType;
		switch (constKey) {
		case Const.EVENT:
			resultType = TripItemType.EVENT;
			break;
		case Const.HOTEL:
			resultType = TripItemType.HOTEL;
			break;
		case Const.TRANSPORT:
			resultType = TripItemType.TRANSPORT;
			break;
		case Const.TICKET:
			resultType = TripItemType.TICKET;
			break;

		// Any unknown key, e.g. 7, maps to NONE instead of failing.
		default:
			resultType = TripItemType.NONE;
			break;
		}
		return resultType;
		
		
	}

	public int getKey() {
		return key;
	}

	/**
	 * Compile-time constants, so they can serve both as enum constructor arguments and as switch
	 * case labels.
	 */
	class Const {
		public static final int EVENT = 1;
		public static final int HOTEL = 2;
		public static final int TRANSPORT = 3;
		public static final int TICKET = 4;
		public static final int NONE = 0;
	}
}
