/*
 * Declares an empty public class with no fields or methods.
 */
package org.brirelia.utils;

public class DashbordSeek {
}
