package org.brirelia.taxi.pojo;

/**
 * Carries no data; posting an instance is itself the signal.
 */
public class SetAdapterEvent {

	//empty event to catch is need set adapter to calendar
}
