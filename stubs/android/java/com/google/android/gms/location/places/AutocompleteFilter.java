/*
 * Stand-in for Google Play services' places AutocompleteFilter: which kinds of place a query may
 * suggest.
 */
package com.google.android.gms.location.places;

/**
 * Only the geocode filter is known to the stand-in, and every result android.location.Geocoder
 * gives is a geocode, so it passes them all.
 */
public final class AutocompleteFilter {

    /** Only geocoding results (addresses and areas), no businesses. */
    public static final int TYPE_FILTER_GEOCODE = 1007;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        /**
         * Unlike the real builder, this defaults to TYPE_FILTER_GEOCODE, not TYPE_FILTER_NONE, and
         * rejects other filters.
         */
        private int typeFilter = TYPE_FILTER_GEOCODE;

        public Builder setTypeFilter(int typeFilter) {
            if (typeFilter != TYPE_FILTER_GEOCODE) {
                throw new IllegalArgumentException("unsupported type filter: " + typeFilter);
            }
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
