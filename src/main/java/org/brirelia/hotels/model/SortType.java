package org.brirelia.hotels.model;

/**
 * Order of the hotel search results. Stored by name in UserPreferences, so a constant must not
 * be renamed.
 */
public enum SortType {
	/** Nearest to the searched place first. */
	DISTANCE,
	/** Cheapest nightly rate first. */
	PRICE,
	/** Dearest nightly rate first. */
	PRICE_REVERSE,
	/** Most stars first. */
	STARS,
	/** Best guest (TripAdvisor) rating first. */
	RATING
}
