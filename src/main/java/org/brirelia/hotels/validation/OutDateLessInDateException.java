package org.brirelia.hotels.validation;

/**
 * Class that represents validation exception: out date can not be 
 * less or equal to in date
 *
 */
public class OutDateLessInDateException extends Exception {

	/**
	 * Covers equal days too, not only an earlier out date.
	 */
	private static final long serialVersionUID = -2127182781596905343L;

}
