/*
 * Receives a comparator for reordering displayed results.
 */
package org.brirelia.transport.fragments;

import java.util.Comparator;

public interface ISortListener {
    void sort(Comparator comparator);
}
