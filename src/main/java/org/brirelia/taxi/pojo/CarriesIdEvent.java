/*
 * Carries integer ids; the constructor copies them into its own list, but the setter keeps the
 * caller's list itself.
 */
package org.brirelia.taxi.pojo;

import java.util.ArrayList;
import java.util.List;

public class CarriesIdEvent {

    private List<Integer> sCarriesIds = new ArrayList<>();

    public CarriesIdEvent(List<Integer> carriesIds) {
        sCarriesIds.addAll(carriesIds);
    }

    public List<Integer> getCarrierIdList() {
        return sCarriesIds;
    }

    public void setCarriesIds(List<Integer> carriesIds) {
        sCarriesIds = carriesIds;
    }
}
