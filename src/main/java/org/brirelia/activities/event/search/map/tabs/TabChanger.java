/*
 * Lets a caller select a tab by its index; each implementation decides what switching means.
 */
package org.brirelia.activities.event.search.map.tabs;

public interface TabChanger {
    void setTab(int index);
}
