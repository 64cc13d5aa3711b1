/*
 * Callback that reports the position of a chosen item.
 */
package org.brirelia.core;

public interface OnItemSelectedListener {

    public void onItemSelected(int position);
}
