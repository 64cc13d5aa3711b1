/*
 * Holds the ViewFlipper page indexes for loading, no result and list, plus the argument keys that
 * SearchFragment writes and reads.
 */
package org.brirelia.activities.event;

public class SearchFragmentContract {
    public static final int EVENT_LOADING  = 0;
    public static final int EVENT_NO_RESULT  = 1;
    public static final int EVENT_LIST  = 2;
    public static final String KEY_EVENT_TYPE = "key.event.type";
    public static final String CHOOSE_PROFILE = "choose_profile";
    public static final String SEARCH_PROFILE = "search_profile";
}
