/*
 * Callback for a success that carries no AuthResponse, after which the host loads the profile for
 * the stored user id.
 */
package org.brirelia.activities.logic;

public interface OnSuccessCodeListener {

    void onSuccessCode();
}
