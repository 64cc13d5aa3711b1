/*
 * Immutable pair of a drawable resource id, which FilterAdapter reads for the icon, and a label
 * that ArrayAdapter shows through toString.
 */
package org.brirelia.useractivity;

/**
 * One entry of the activity filter spinner: an icon and its label.
 */
public class FilterItem {

    private final int imageResId;
    private final String value;

    public FilterItem(int imageResId, String value) {
        this.imageResId = imageResId;
        this.value = value;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * The label, which is what a plain adapter row shows.
     */
    @Override
    public String toString() {
        return value;
    }
}
