/*
 * Carries one TaxiService, which stays null until setTaxiService is called.
 */
package org.brirelia.taxi.pojo;

import org.brirelia.taxi.entity.TaxiService;

public class OrderTaxiOnlineEvent {

    TaxiService taxiService;

    public TaxiService getTaxiService() {
        return taxiService;
    }

    public void setTaxiService(TaxiService taxiService) {
        this.taxiService = taxiService;
    }
}
