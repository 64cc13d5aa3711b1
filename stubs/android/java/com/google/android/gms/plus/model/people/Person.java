/*
 * Stand-in for Google Play services' plus model Person: the signed-in user's profile, which the
 * stand-in Plus API reads from the device's Google account (see Plus.PeopleApi).
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    /** Never null; missing parts are empty strings. */
    Name getName();

    /** Never null; its URL is null when the account holds no picture. */
    Image getImage();

    /** May be null. */
    String getAboutMe();

    /** YYYY-MM-DD, or null when unknown. */
    String getBirthday();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface Image {
        String getUrl();
    }
}
