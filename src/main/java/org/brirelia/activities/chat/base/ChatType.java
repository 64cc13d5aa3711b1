/*
 * Maps the kinds of chat screen to int keys and back, with the keys in the nested Const class.
 */
package org.brirelia.activities.chat.base;

public enum ChatType {

    GLOBAL_CHAT (Const.GLOBAL_CHAT),
    PRIVATE_CHAT (Const.PRIVATE_CHAT),
    LIST_OF_CHAT (Const.LIST_OF_CHAT);

    private int key;

    ChatType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Any key other than 1 or 2 falls through to GLOBAL_CHAT, so an unknown key such as 7 yields
     * GLOBAL_CHAT rather than null.
     */
    public static ChatType getChatType(int key) {
        ChatType type = null;
        switch (key) {
            case Const.LIST_OF_CHAT:
                type = LIST_OF_CHAT;
                break;
            case Const.PRIVATE_CHAT:
                type = PRIVATE_CHAT;
                break;
            case Const.GLOBAL_CHAT:
            default:
                type = GLOBAL_CHAT;
                break;
        }

        return type;
    }

    /**
     * Compile-time constants, which the switch labels in getChatType need; getKey() could not be
     * used there.
     */
    public static class Const {
        public static final int GLOBAL_CHAT = 0;
        public static final int PRIVATE_CHAT = 1;
        public static final int LIST_OF_CHAT = 2;
    }
}
