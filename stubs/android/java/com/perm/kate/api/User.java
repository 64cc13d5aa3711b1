/*
 * Stand-in for the Kate VK API's User (com.perm.kate.api): a VK user's profile as the app reads
 * it. Plain Java, no VK code.
 */
package com.perm.kate.api;

/** Public fields, as the app reads them; any may be null. */
public class User {

    public String first_name;
    public String last_name;
    /** URL of the user's large profile photo. */
    public String photo_big;

    @Override
    public String toString() {
        return "User{first_name=" + first_name + ", last_name=" + last_name
                + ", photo_big=" + photo_big + "}";
    }
}
