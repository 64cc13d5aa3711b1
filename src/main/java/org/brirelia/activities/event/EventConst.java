/*
 * Event key strings, favourite flags encoded as 1 and 0, and a two-value package-private enum.
 */
package org.brirelia.activities.event;

public class EventConst {
	public static final String EVENT_ID = "event_id";
	public static final String TICKET_TYPE = "ticket_type";
	
	public static final int FAVORIT_USER = 1;
	public static final int NOT_FAVORIT_USER = 0;
	
	enum TICKET_TIKE {
		FORWARD, BACK
	}
}
