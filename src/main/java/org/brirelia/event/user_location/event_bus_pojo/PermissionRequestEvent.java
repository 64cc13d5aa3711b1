/*
 * Value object carrying a single permission string, set in the constructor and replaceable through
 * setPermission.
 */
package org.brirelia.event.user_location.event_bus_pojo;

public class PermissionRequestEvent {

    private String mPermission;

    public PermissionRequestEvent(String permission) {
        mPermission = permission;
    }


    public String getPermission() {
        return mPermission;
    }

    public void setPermission(String permission) {
        mPermission = permission;
    }
}
