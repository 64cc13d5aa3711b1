/*
 * Mutable holder for one message string, which stays null until setMessage is called.
 */
package org.brirelia.taxi.pojo;

/**
 * Carries a server error message to the screen that shows it.
 */
public class ErrorEvent {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
