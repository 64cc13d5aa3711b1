/*
 * Declares an empty class with no fields or methods.
 */
package org.brirelia.taxi.api;

public class UberRefreshTokenRequest {
}
