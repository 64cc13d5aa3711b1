/*
 * Declares accessors for an item's start and end dates, each as a long.
 */
package org.brirelia.useractivity;

public interface IDatesComparable {
	long getEndDate();
	long getStartDate();
}
