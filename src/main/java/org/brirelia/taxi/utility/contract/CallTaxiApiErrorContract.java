/*
 * Gives names to the HTTP status codes that taxi responses are compared against, one per failure
 * case.
 */
package org.brirelia.taxi.utility.contract;

public class CallTaxiApiErrorContract {

    public final static int PHONE_NUMBER_NOT_EXISTS = 400;
    public final static int RIDE_ALREADY_EXISTS = 403;
    public final static int RIDE_OR_ID_NOT_FOUND = 404;
    public final static int USER_NOT_CHECKED_IN = 406;
    public final static int SERVER_ERROR = 500;

}
