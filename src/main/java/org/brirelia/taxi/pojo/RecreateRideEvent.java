/*
 * Holds no fields, so only its type carries any meaning.
 */
package org.brirelia.taxi.pojo;

public class RecreateRideEvent {
}
