/*
 * Holds Google Play store page links for three ride-hailing apps; the first pins the listing
 * language to English through hl=en.
 */
package org.brirelia.taxi.utility.contract;

public class TaxiServiceGPContract {
    public final static String GETT_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.gettaxi.android&hl=en";
    public final static String LYFT_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=me.lyft.android";
    public final static String UBER_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.ubercab";
}
