/*
 * Lists the login providers, each tied to an int code in Const. Those codes are compile-time
 * constants, so switch case labels such as LoginFragmentActivity's can match on getKey(); NONE is
 * 0.
 */
package org.brirelia.activities.logic;

public enum LoginType {

    FACEBOOK(LoginType.Const.FACEBOOK),TWITTER(LoginType.Const.TWITTER), GPLUS(Const.GPLUS), VK(LoginType.Const.VK), NONE(LoginType.Const.NONE);

    private int key;

    LoginType(int key) {
        this.key = key;
    }

    public static final class Const {
        public static final int FACEBOOK = 1;
        public static final int VK = 2;
        public final static int GPLUS = 3;
        public final static int TWITTER = 4;
        public final static int NONE = 0;
    }

    public int getKey() {
        return key;
    }
}
