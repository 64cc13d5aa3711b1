/*
 * Callback the host activity implements so SignUpFragment can pass it the AuthResponse after
 * registration.
 */
package org.brirelia.activities.logic;

import org.brirelia.auth.AuthResponse;

public interface OnAuthSuccess {

    void onAuthSuccess(AuthResponse authResponse);
}
