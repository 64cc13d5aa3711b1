/*
 * Contract letting an item report whether it matches a given search string.
 */
package org.brirelia.hotels;

public interface ISearchable {
	boolean isSeasrchable(String str);
}
