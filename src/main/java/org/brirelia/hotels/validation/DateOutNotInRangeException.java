package org.brirelia.hotels.validation;

/**
 * Class that represents validation exception: out date should be less
 * than 29 days after in date
 *
 */
public class DateOutNotInRangeException extends Exception {

	/**
	 * Shares its serialVersionUID value with DateInNotInRangeException.
	 */
	private static final long serialVersionUID = 6882876661862924855L;

}
