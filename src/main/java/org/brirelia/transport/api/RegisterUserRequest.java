/*
 * Collects a buyer's name, email and phone through setters before serialization, so a setter that
 * is never called leaves its key absent.
 */
package org.brirelia.transport.api;

/**
 * Body of the ticket registration (RestUrls.TICKETS_REGISTRATION), written by a plain Gson:
 * {"name": …, "email": …, "phone": …}; null fields are left out.
 */
public class RegisterUserRequest {

    private String name;

    private String email;

    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
