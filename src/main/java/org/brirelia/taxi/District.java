/*
 * Plain holder with getters and setters only; both fields stay null until set.
 */
package org.brirelia.taxi;

/**
 * A city district offered for a legacy taxi order: the server's district key and its name.
 */
public class District {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
