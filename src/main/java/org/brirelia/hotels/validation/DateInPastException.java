package org.brirelia.hotels.validation;

/**
 * 
 * Class that represents validation exception: in date should not be in past
 *
 */
public class DateInPastException extends Exception {

	/**
	 * Thrown by both in-date and out-date checks.
	 */
	private static final long serialVersionUID = 5506045677936397274L;

}
