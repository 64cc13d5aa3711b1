/*
 * Callback that receives an Address for a located city.
 */
package org.brirelia.activities.event.search.map;

import android.location.Address;

public interface OnCityFindListener {
    public void cityFind(Address address);
}
