package org.brirelia.hotels.validation;

/**
 * Class that represents validation exception: in date should be in reserve range
 * (320 days from today)
 *
 */
public class DateInNotInRangeException extends Exception {

	/**
	 * Shares its serialVersionUID value with DateOutNotInRangeException.
	 */
	private static final long serialVersionUID = 6882876661862924855L;

}
