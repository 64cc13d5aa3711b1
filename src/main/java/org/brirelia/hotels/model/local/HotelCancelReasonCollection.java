/*
 * Registers the seven cancellation reasons, each with a three-letter code as its title and a
 * description string resource, in the order listed here.
 */
package org.brirelia.hotels.model.local;

import org.brirelia.R;

public class HotelCancelReasonCollection extends BaseLocalObjectsCollection<HotelCancelReason> {
    public static HotelCancelReasonCollection INSTANCE = new HotelCancelReasonCollection();

    static {
        new HotelCancelReason(INSTANCE, "HOC", R.string.hotel_asked_me_to_cancel);
        new HotelCancelReason(INSTANCE, "COP", R.string.change_of_plans);
        new HotelCancelReason(INSTANCE, "FBP", R.string.found_a_better_price);
        new HotelCancelReason(INSTANCE, "FBH", R.string.found_a_better_hotel);
        new HotelCancelReason(INSTANCE, "CNL", R.string.decided_to_cancel_my_plans);
        new HotelCancelReason(INSTANCE, "NSY", R.string.rather_not_say);
        // OTH is added last, so it ends the list that getAllObjects returns.
        new HotelCancelReason(INSTANCE, "OTH", R.string.other);
    }
}
