/*
 * Declares only an empty constructor and an empty main method.
 */
package org.brirelia.activities.logic.api;

public class ICallbackAuthorization {

    public ICallbackAuthorization() {

    }

    public static void main(String[] args) {
    }
}
