/*
 * Flags which of two addresses, from and to, is in error; both flags start false, so a sender sets
 * only the failing ones.
 */
package org.brirelia.taxi.pojo;

public class TaxiAddressErrorEvent {

    private boolean fromAddressError;

    private boolean toAddressError;

    /**
     * Setting false here matches Java's default for boolean fields.
     */
    public TaxiAddressErrorEvent() {
        fromAddressError = false;
        toAddressError = false;
    }

    public boolean isFromAddressError() {
        return fromAddressError;
    }

    public void setFromAddressError(boolean fromAddressError) {
        this.fromAddressError = fromAddressError;
    }

    public boolean isToAddressError() {
        return toAddressError;
    }

    public void setToAddressError(boolean toAddressError) {
        this.toAddressError = toAddressError;
    }
}
