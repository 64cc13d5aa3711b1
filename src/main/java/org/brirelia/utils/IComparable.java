/*
 * Declares a single method, getSortValue, which implementers return as a long.
 */
package org.brirelia.utils;

public interface IComparable {
    public long getSortValue();
}
