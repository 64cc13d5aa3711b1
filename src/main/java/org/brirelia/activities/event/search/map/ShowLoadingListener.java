/*
 * Callback with no arguments, fired to show a loading state.
 */
package org.brirelia.activities.event.search.map;

public interface ShowLoadingListener {

    void onShowLoading();
}
