/*
 * Tags each activity with its kind, backed by int keys held in Const as compile-time constants
 * usable in switch labels.
 */
package org.brirelia.activities.profile.fragment.api;

public enum EActivity {

    EVENT(Const.EVENT),
    CHECKIN(Const.CHECKIN);

    private int key;

    EActivity(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public class Const {
        public static final int EVENT = 1;
        public static final int CHECKIN = 2;
    }
}
