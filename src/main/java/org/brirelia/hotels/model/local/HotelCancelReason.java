/*
 * Cancellation reason whose title holds a three-letter code and whose getTitleResId returns the
 * description string resource.
 */
package org.brirelia.hotels.model.local;

public class HotelCancelReason extends BaseLocalObject {
    private int descrResId;

    protected HotelCancelReason(HotelCancelReasonCollection collection, String title, int descrResId) {
        super(collection, title);
        this.descrResId = descrResId;
    }

    public int getTitleResId() {
        return descrResId;
    }
}
