/*
 * Maps integer keys to user-list types. getUserType turns 1 into FRIENDS and 2 into CHEKIN_USER.
 * Any other value, including 0 and -1, gives ALL.
 */
package org.brirelia.activities.people;

public enum UserTypeEnum {

    ALL(Const.ALL), CHEKIN_USER(Const.CHEKIN_USER), FRIENDS(Const.FRIENDS);

    private int key;

    private UserTypeEnum(int key) {
        this.key = key;
    }

    public static UserTypeEnum getUserType(int key){
        return key == Const.FRIENDS ? FRIENDS : key == Const.CHEKIN_USER ? CHEKIN_USER : ALL;
    }
    public int getKey() {
        return key;
    }

    public static final class Const{
        public static int ALL          =   0;
        public static int FRIENDS      =   1;
        public static int CHEKIN_USER  =   2;
    }

}
