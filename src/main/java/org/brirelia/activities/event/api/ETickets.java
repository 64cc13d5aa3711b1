/*
 * Two ticket kinds, each with a numeric key: TICKET 1 and COUPON 2.
 */
package org.brirelia.activities.event.api;

public enum ETickets {
    TICKET(1),
    COUPON(2);

    /**
     * int copies of the keys. Unlike getKey(), they are compile-time constants, so they can serve
     * as switch case labels.
     */
    public class Const{
        public static final int TICKET = 1;
        public static final int COUPON = 2;
    }

    private int key;

    private ETickets(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
