/*
 * Lists the possible outcomes of a backend call, each with a fixed readable message; OK is the
 * only success value, and the others' messages serve as error text.
 */
package org.brirelia.web.params;

/**
 * Outcome of a blocking call to the backend, as the legacy Requestable calls report it.
 */
public enum ResultReason {
    OK("OK"),
    BAD_REQUEST("The server rejected the request"),
    EMPTY_RESULT("The server returned no data"),
    PARSING_ERROR("The server answer could not be read"),
    IO_EXEPTION("The server could not be reached");

    private final String mString;

    ResultReason(String string) {
        mString = string;
    }

    /**
     * A readable description of the reason, used as an error message.
     */
    public String getString() {
        return mString;
    }
}
