/*
 * Plain holder of one rider's id, avatar and name; only the name can be read back, while the id
 * and avatar can only be set.
 */
package org.brirelia.taxi;

/**
 * A rider of a legacy taxi group order.
 */
public class TaxiPeople {

    private String userId;
    private String avatar;
    private String name;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
