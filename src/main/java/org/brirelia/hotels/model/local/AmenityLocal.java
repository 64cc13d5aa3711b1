package org.brirelia.hotels.model.local;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents amenities - point of interest values. 
 */
public class AmenityLocal extends BaseLocalObject {

	private long id;
	private int titleResId;
	private int iconResId;
	
	/**
	 * Registers itself with the collection as a side effect of construction; titleResId stays 0.
	 */
	protected AmenityLocal(AmenitiesCollection collection, long id, String title, int iconResId) {
		super(collection, title);
		this.id = id;
		this.iconResId = iconResId;
	}
	
	/**
	 * The title string stays null here, so only titleResId carries the label.
	 */
	protected AmenityLocal(AmenitiesCollection collection, long id, int titleResId, int iconResId) {
		super(collection);
		this.id = id;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	/**
	 * @return the value that represents amenity, for example 0x01 - business center
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the value that represents amenity, for example 0x01 - business center
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	public int getTitleResId() {
		return titleResId;
	}
	
	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * @return the title resource id as a string
	 */
	@Override
	public String toString() {
		// Yields the numeric id as text, such as "2131230720", not the translated label.
		return String.valueOf(titleResId);
	}

	/**
	 * Maps each set bit of the mask to the amenity at the same position in the collection.
	 */
	public static List<AmenityLocal> decodeAmenities(long amenityMask) {
        // Shifts the mask right one bit at a time; counter is the bit position and also the
        // collection index. Example: 0x05 gives entries 0 and 2. A zero or negative mask gives an
        // empty list, because the loop needs value > 0.
        int counter = 0;
        List<AmenityLocal> result = new ArrayList<AmenityLocal>();
        List<BaseLocalObject> amenitiesCollection = AmenitiesCollection.INSTANCE.toObjects();
        long newValue = 0;
        long value = amenityMask;
        while(value>0) {
            newValue = value>>1;
            // True only when the low bit was 1, since shifting right then left clears that bit.
            if ((newValue<<1)<value) {
                result.add((AmenityLocal)amenitiesCollection.get(counter));
            }
            value = newValue;
            counter++;
        }
        return result;
    }
}
