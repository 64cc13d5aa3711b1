/*
 * Single-method callback through which a chosen email address is delivered.
 */
package org.brirelia.activities.logic.api;

public interface IEmailListener {
    void onEmailSelected(String email);
}
