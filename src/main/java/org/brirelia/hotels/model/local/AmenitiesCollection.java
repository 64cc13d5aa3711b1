/*
 * Registers the 28 amenities in one shared collection, each pairing a single-bit id with a title
 * string resource and an icon drawable. AmenityLocal.decodeAmenities uses the list order of this
 * collection to turn a bitmask back into amenities. Each AmenityLocal constructor adds itself to
 * INSTANCE through BaseLocalObject, so the static block only constructs objects and keeps no
 * references. These entries get no title string, so their getTitle returns null and only the
 * resource ids name them.
 */
package org.brirelia.hotels.model.local;

import org.brirelia.R;

public class AmenitiesCollection extends BaseLocalObjectsCollection<AmenityLocal> {

    /**
     * INSTANCE is declared before the static block, so it already exists when the constructors
     * below add themselves to it.
     */
    public static AmenitiesCollection INSTANCE = new AmenitiesCollection();

    static {
        // Registration order is index order: the entry at index n must carry id 1 << n, because
        // decodeAmenities reads bit n of a mask as toObjects().get(n). For example, mask 0x05 has
        // bits 0 and 2 set and decodes to the 0x01 and 0x04 entries.
        new AmenityLocal(INSTANCE, 0x01, R.string.business_center_1,
                R.drawable.ic_amenity_business);
        new AmenityLocal(INSTANCE, 0x02, R.string.fitness_center_2,
                R.drawable.ic_amenity_fitness_center);
        new AmenityLocal(INSTANCE, 0x04, R.string.hot_tub_on_site_4,
                R.drawable.ic_amenity_hot_tub);
        new AmenityLocal(INSTANCE, 0x08, R.string.internet_access_available_8,
                R.drawable.ic_amenity_internet);
        new AmenityLocal(INSTANCE, 0x10, R.string.kids_activities_16,
                R.drawable.ic_amenity_children_activities);
        new AmenityLocal(INSTANCE, 0x20, R.string.kitchen_or_kitchenette_32,
                R.drawable.ic_amenity_kitchen);
        new AmenityLocal(INSTANCE, 0x40, R.string.pets_allowed_64,
                R.drawable.ic_amenity_pets);
        new AmenityLocal(INSTANCE, 0x80, R.string.pool_128,
                R.drawable.ic_amenity_pool);
        new AmenityLocal(INSTANCE, 0x100, R.string.restaurant_on_site_256,
                R.drawable.ic_amenity_restaurant);
        new AmenityLocal(INSTANCE, 0x200, R.string.spa_on_site_512,
                R.drawable.ic_amenity_spa);
        new AmenityLocal(INSTANCE, 0x400, R.string.whirlpool_bath_available_1024,
                R.drawable.ic_amenity_whirl_pool);
        new AmenityLocal(INSTANCE, 0x800, R.string.breakfast_2048,
                R.drawable.ic_amenity_breakfast);
        new AmenityLocal(INSTANCE, 0x1000, R.string.babysitting_4096,
                R.drawable.ic_amenity_baby_sitting);
        new AmenityLocal(INSTANCE, 0x2000, R.string.jacuzzi_8192,
                R.drawable.ic_amenity_jacuzzi);
        new AmenityLocal(INSTANCE, 0x4000, R.string.parking_16384,
                R.drawable.ic_amenity_parking);
        new AmenityLocal(INSTANCE, 0x8000, R.string.room_service_32768,
                R.drawable.ic_amenity_room_service);
        new AmenityLocal(INSTANCE, 0x10000, R.string.accessible_path_of_travel_65536,
                R.drawable.ic_amenity_accessible_ramp);
        new AmenityLocal(INSTANCE, 0x20000, R.string.accessible_bathroom_131072,
                R.drawable.ic_amenity_accessible_bathroom);
        new AmenityLocal(INSTANCE, 0x40000, R.string.roll_in_shower_262144,
                R.drawable.ic_amenity_accessible_shower);
        new AmenityLocal(INSTANCE, 0x80000, R.string.handicapped_parking_524288,
                R.drawable.ic_amenity_handicap_parking);
        new AmenityLocal(INSTANCE, 0x100000, R.string.in_room_accessibility_1048576,
                R.drawable.ic_amenity_accessible_room);
        new AmenityLocal(INSTANCE, 0x200000, R.string.accessibility_equipment_for_the_deaf_2097152,
                R.drawable.ic_amenity_deaf_access);
        new AmenityLocal(INSTANCE, 0x400000, R.string.braille_or_raised_signage_4194304,
                R.drawable.ic_amenity_braille_signs);
        new AmenityLocal(INSTANCE, 0x800000, R.string.free_airport_shuttle_8388608,
                R.drawable.ic_amenity_airport_shuttle);
        // Indoor and outdoor pool reuse the pool icon, and the parking variants reuse the parking
        // icon, so only the bit id tells these amenities apart.
        new AmenityLocal(INSTANCE, 0x1000000, R.string.indoor_pool_16777216,
                R.drawable.ic_amenity_pool);
        new AmenityLocal(INSTANCE, 0x2000000, R.string.outdoor_pool_33554432,
                R.drawable.ic_amenity_pool);
        new AmenityLocal(INSTANCE, 0x4000000, R.string.extended_parking_67108864,
                R.drawable.ic_amenity_parking);
        // This is bit 27, the last index, so a new amenity goes after it with id 0x10000000 to
        // keep the bit-to-index pairing.
        new AmenityLocal(INSTANCE, 0x8000000, R.string.free_parking_134217728,
                R.drawable.ic_amenity_parking);
    }
}
