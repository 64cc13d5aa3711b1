/*
 * Plain data for one drawer row, read by the adapter.
 */
package org.brirelia.base.activities;

public class DrawerItem {
    String title;
    int action;
    int iconId;
    int style;
    int type;
    int bubbleCount;
}
